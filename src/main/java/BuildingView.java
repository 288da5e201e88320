/**
 * Places a building on screen with its depth and a copy of its tile coordinates. Building state 4
 * makes it visible with baseDepth equal to depth; state 5 does the same and also starts lowering
 * with elapsed at 350. renderer must be assigned before render runs.
 */
public final class BuildingView {
	public int x;
	public int y;
	public int depth;
	public int baseDepth;
	public int elapsed;
	public boolean lowering;
	public boolean visible;
	public SpriteSheet renderer;
	public CityBuilding building;
	public int buildingX;
	public int buildingY;
	public ChannelState effect;
	
	public BuildingView(int x, int y, int depth, CityBuilding building) {
		this.x = x;
		this.y = y;
		this.depth = depth;
		this.building = building;
		this.buildingX = building.x;
		this.buildingY = building.y;
		byte state;
		if((state = building.state) == 4) {
			this.visible = true;
			this.baseDepth = this.depth;
		} else if(state == 5) {
			this.visible = true;
			this.lowering = true;
			this.baseDepth = this.depth;
			this.elapsed = 350;
		}
	}
	
	public final void render(Graphics2 g, int frame, int x, int y) {
		this.renderer.draw(frame, g, (short)x, (short)y, (short)255);
	}
}
