public class SpecialSprite extends UnitPather
{
  private boolean flagged;

  public SpecialSprite(MovingUnit transport)
  {
    super(transport);
    if (transport.isOfType((byte)18))
      if (transport.isOfType((byte)13))
        this.flagged = (((SkyStreak)this.unit).facing == 0);
      else
        this.flagged = WorldUtils.rollChance(50);
  }

  public void render(ChannelState target)
  {
    byte type = this.unit.type;
    int typeIndex = -1;
    if (type == 11)
      typeIndex = 16;
    drawFrame(target.source, type + 9 + (this.flagged ? 2 : 0) - 9, typeIndex);
  }

  public final int getHeight()
  {
    return this.sprite.height;
  }

  public final void computeExtents()
  {
    this.offsetX = (this.unit.nextX * 14 - this.unit.nextY * 14);
    this.offsetY = (this.unit.nextX * 7 + this.unit.nextY * 7);
  }

  public final byte getKind()
  {
    return 2;
  }

  public final boolean isSolid()
  {
    return true;
  }
}
