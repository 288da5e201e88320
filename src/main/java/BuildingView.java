public final class BuildingView {
	public int x;
	public int y;
	public int depth;
	public int baseDepth;
	public int limit;
	public boolean flagged;
	public boolean visible;
	public SpriteSheet renderer;
	public CityBuilding building;
	public int buildingX;
	public int buildingY;
	public ChannelState effect;
	
	public BuildingView(int var1, int var2, int var3, CityBuilding var4) {
		this.x = var1;
		this.y = var2;
		this.depth = var3;
		this.building = var4;
		this.buildingX = var4.x;
		this.buildingY = var4.y;
		byte var5;
		if((var5 = var4.state) == 4) {
			this.visible = true;
			this.baseDepth = this.depth;
		} else if(var5 == 5) {
			this.visible = true;
			this.flagged = true;
			this.baseDepth = this.depth;
			this.limit = 350;
		}
	}
	
	public final void render(Graphics2 var1, int var2, int var3, int var4) {
		this.renderer.draw(var2, var1, (short)var3, (short)var4, (short)255);
	}
}
