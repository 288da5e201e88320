/**
 * Owns a SpriteManager, a CellData and a DataHolder; isLoaded is true when both of the
 * SpriteManager's resource entries exist and are loaded, or otherwise when the CellData tile
 * exists and is loaded.
 */
public final class ServiceChecker {
	public CityManager city;
	public SpriteManager buildingSprites;
	public DataHolder entityCursor;
	public CellData trees;

	public ServiceChecker() {
		buildingSprites = new SpriteManager();
		trees = new CellData();
		entityCursor = new DataHolder();
	}

	public final boolean isLoaded() {
		boolean buildingsLoaded;
		buildingsLoaded = (this.buildingSprites.resources != null && this.buildingSprites.resources.isLoaded()) && (this.buildingSprites.spriteResources != null && this.buildingSprites.spriteResources.isLoaded());
		if (!buildingsLoaded) {
			boolean treesLoaded;
			treesLoaded = this.trees.tile != null && this.trees.tile.isLoaded();
			if (!treesLoaded) {
				return false;
			}
		}
		return true;
	}
}
