public final class ServiceChecker {
	public CityManager city;
	public SpriteManager transport;
	public DataHolder water;
	public CellData power;

	public ServiceChecker() {
		transport = new SpriteManager();
		power = new CellData();
		water = new DataHolder();
	}

	public final boolean isServiced() {
		boolean hasTransport;
		hasTransport = (this.transport.resources != null && this.transport.resources.isLoaded()) && (this.transport.spriteResources != null && this.transport.spriteResources.isLoaded());
		if (!hasTransport) {
			boolean hasPower;
			hasPower = this.power.tile != null && this.power.tile.isLoaded();
			if (!hasPower) {
				return false;
			}
		}
		return true;
	}
}
