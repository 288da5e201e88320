/**
 * Draws a special unit from an archive frame equal to its type, or two places on when alternate is
 * set, with frame 16 for type 11, placed on an isometric grid of 14 by 7 per step.
 */
public class SpecialSprite extends UnitPather
{
  private boolean alternate;

  public SpecialSprite(MovingUnit unit)
  {
    super(unit);
    // Only units matching type 18 can get the alternate frame: those also matching 13 when facing
    // is 0, others by a 50% roll.
    if (unit.isOfType((byte)18))
      if (unit.isOfType((byte)13))
        this.alternate = (((SkyStreak)this.unit).facing == 0);
      else
        this.alternate = WorldUtils.rollChance(50);
  }

  public void loadFrames(ChannelState archive)
  {
    byte type = this.unit.type;
    int frame = -1;
    if (type == 11)
      frame = 16;
    setFrame(archive.source, type + 9 + (this.alternate ? 2 : 0) - 9, frame);
  }

  public final int getHeight()
  {
    return this.sprite.height;
  }

  public final void computeExtents()
  {
    // For example, nextX 2 and nextY 1 give offsets 14 and 21.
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
