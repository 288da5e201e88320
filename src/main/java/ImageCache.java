/*
 * Keeps a reference-counted cache of resource entries in a fixed table of 74 slots, indexed by the
 * low 15 bits of a resource id. load creates an ObjectGraphReader for an id that is not cached and
 * loads each child id listed by getChildren, recursively. It wires the children's readers in as
 * parents, then queues the reader on the game's pending list, or initializes it at once when
 * immediate is set. Every load raises the count of the entry and its children, and release walks
 * the same tree back, detaching the reader when a count reaches zero. Ids with the top bit set are
 * localized and pick their record by language.
 */
import java.util.Vector;

public final class ImageCache {
	/**
	 * Library handle given to every reader that load creates.
	 */
	private NeighbourMask library;
	/**
	 * When true, load initializes a new reader on the spot instead of adding it to the game's
	 * pending list.
	 */
	public boolean immediate;
	/**
	 * Indexed by id & 0x7fff, so the low 15 bits of any id passed to load must stay below 74.
	 */
	private ChannelState[] slots = null;
	
	/**
	 * Scratch buffer that getChildren fills for load and release; 13 is the longest list
	 * getChildren writes.
	 */
	private int[] childIds = new int[13];
	/**
	 * Language used by getEntry; 31 is also the value release writes back to a freed entry, and
	 * getChildren picks a different child for it.
	 */
	public short language = 31;
	
	public ImageCache() {
		library = new NeighbourMask(new ShortString('\0').plus(ValueTracker.encodeString("gamelib")));
		slots = new ChannelState[74];
	}
	
	public static ImageCache getInstance() {
		return ((GameMain) simcitydeluxe.game.main).state.imageCache;
	}
	
	/**
	 * Each call raises the entry's reference count and those of its children, so it should be
	 * balanced by one release of the returned entry.
	 */
	public static ChannelState getEntry(int id) {
		return getInstance().load(id, getInstance().language, 0);
	}
	
	/**
	 * Shifts both packed fields of an id by mode: the base field in bits 15 to 29 moves by mode,
	 * or by twice mode for a localized id, and the slot field in bits 0 to 14 moves by mode. For
	 * example, base 3, slot 5 and mode 1 give base 4, slot 6 when not localized, and base 5, slot
	 * 6 when localized.
	 */
	public static int combineKey(int image, int mode) {
		int scalar;
		if (isLocalized(image)) {
			scalar = 2;
		} else {
			scalar = 1;
		}
		return ListNode.setBits(ListNode.setBits(image, ((image & 0x3fff8000) >>> 15) + mode * scalar, 0x3fff8000, 15), (image & 0x7fff) + mode, 0x7fff, 0);
	}
	
	// Drops one reference and frees the source when none remain, then releases the children
	public static void release(ChannelState entry) {
		ImageCache cache = getInstance();
		// The language is read before the reset below because getChildren picks a child list from
		// it.
		short language = entry.language;
		entry.refCount--;
		int refCount = entry.refCount;
		int image = entry.resourceId;
		if (refCount == 0) {
			ObjectGraphReader source = entry.source;
			if (source != null) {
				if (source.isReady() || source.isLoading()) {
					// A reader still waiting is taken off the game's pending list, while a ready
					// one drops its loaded objects; both are put back to state 0.
					if (source.isLoading()) {
						simcitydeluxe.game.pendingReaders.removeElement(source);
						source.state = 0;
					} else {
						source.objects = null;
						source.state = 0;
					}
				}
				entry.source = null;
			}
			entry.refCount = 0;
			entry.language = 31;
			entry.localized = false;
		}
		// Children are released on every call, not only when the count hits zero, because load
		// raised each child's count on every call.
		int count = getChildren(image, cache.childIds, language);
		for (int i = 0; i < count; i++) {
			release(cache.lookup(cache.childIds[i]));
		}
	}
	
	public static boolean isReady(ChannelState entry) {
		return entry != null && entry.isLoaded();
	}
	
	private static boolean isLocalized(int id) {
		// The top bit marks a localized id, so every localized id is a negative int.
		return (id & 0x80000000) != 0;
	}
	
	/**
	 * Writes the direct dependency ids of id into buffer and returns how many; ids not listed
	 * return 0. Children can have children of their own (65538 lists 98307, which lists 1671219),
	 * which is why load and release recurse.
	 */
	private static int getChildren(int id, int[] buffer, short language) {
		switch (id) {
		case -2144894915:
			buffer[0] = -2144960452;
			return 1;
		case -2144108471:
			buffer[0] = language == 31 ? 360459 : 327690;
			return 1;
		case 65538:
			buffer[0] = 1048608;
			buffer[1] = 98307;
			return 2;
		case 98307:
			buffer[0] = 1671219;
			return 1;
		case 950301:
		case 983070:
		case 1081377:
		case 1114146:
		case 1146915:
		case 1441836:
		case 1540143:
		case 1736757:
		case 1933371:
			buffer[0] = -2144108471;
			buffer[1] = -2144894915;
			buffer[2] = -2144829378;
			buffer[3] = 65538;
			return 4;
		case 1015839:
			buffer[0] = -2144108471;
			buffer[1] = 65538;
			return 2;
		case 1048608:
			buffer[0] = -2144108471;
			return 1;
		case 1179684:
		case 1212453:
		case 1245222:
			buffer[0] = -2144108471;
			buffer[1] = -2144894915;
			buffer[2] = -2144829378;
			buffer[3] = 65538;
			buffer[4] = -2144960452;
			return 5;
		case 1277991:
			buffer[0] = -2144108471;
			buffer[1] = -2144894915;
			buffer[2] = -2144763841;
			buffer[3] = 98307;
			buffer[4] = 1048608;
			buffer[5] = 1769526;
			buffer[6] = 1802295;
			buffer[7] = 1703988;
			buffer[8] = 1605681;
			buffer[9] = 1638450;
			buffer[10] = 1867833;
			buffer[11] = 1671219;
			buffer[12] = 131076;
			return 13;
		case 1310760:
		case 1900602:
			buffer[0] = -2144108471;
			buffer[1] = -2144894915;
			buffer[2] = -2144763841;
			buffer[3] = 98307;
			buffer[4] = 1048608;
			return 5;
		case 1343529:
			buffer[0] = -2144108471;
			buffer[1] = -2144960452;
			buffer[2] = 1048608;
			buffer[3] = 98307;
			return 4;
		case 1376298:
			buffer[0] = -2144108471;
			buffer[1] = -2144894915;
			buffer[2] = -2144763841;
			buffer[3] = 98307;
			buffer[4] = 1048608;
			buffer[5] = -2145026005;
			return 6;
		case 1474605:
			buffer[0] = -2144108471;
			buffer[1] = -2144894915;
			buffer[2] = -2144763841;
			buffer[3] = 98307;
			buffer[4] = 1048608;
			buffer[5] = 131076;
			return 6;
		case 1572912:
			buffer[0] = -2144108471;
			buffer[1] = -2144894915;
			buffer[2] = -2144763841;
			buffer[3] = 98307;
			buffer[4] = 1703988;
			return 5;
		case 1703988:
			buffer[0] = -2144108471;
			buffer[1] = -2144763841;
			buffer[2] = 98307;
			buffer[3] = 1605681;
			buffer[4] = 1638450;
			buffer[5] = -2144960452;
			return 6;
		case 1769526:
		case 1802295:
			buffer[0] = -2144108471;
			buffer[1] = -2144960452;
			return 2;
		case 1835064:
			buffer[0] = -2144108471;
			buffer[1] = -2144894915;
			buffer[2] = -2144763841;
			buffer[3] = 98307;
			buffer[4] = 1048608;
			buffer[5] = 1605681;
			return 6;
		case 1867833:
			buffer[0] = -2144108471;
			buffer[1] = -2144894915;
			buffer[2] = -2144763841;
			buffer[3] = 98307;
			buffer[4] = 1048608;
			buffer[5] = 1638450;
			return 6;
		default:
			return 0;
		}
	}
	
	// Loads the entry and its children, creating the source when it is not cached yet
	private ChannelState load(int image, short language, int variant) {
		boolean valid;
		int childCount = getChildren(image, childIds, language);
		ChannelState entry = lookup(image);
		if (entry != null) {
			// A slot whose count fell to zero keeps its ChannelState but has no source, so it is
			// treated as not cached and a new reader is built.
			valid = entry.source != null;
		} else {
			valid = false;
		}
		ObjectGraphReader source;
		if (!valid) {
			NeighbourMask library = this.library;
			// The record index is the base field plus, for localized ids, the position of the
			// language in the current table; base 5 with the language at position 2 gives record
			// 7.
			int baseIndex = (image & 0x3fff8000) >>> 15;
			int languageIndex = 0;
			if (isLocalized(image)) {
				languageIndex = ShortTable.getCurrent().indexOf(language);
			}
			ObjectGraphReader created = new ObjectGraphReader();
			created.library = library;
			created.recordIndex = (short) (baseIndex + languageIndex);
			source = created;
			created.parentCount = childCount;
			created.parents = new ObjectGraphReader[created.parentCount];
		} else {
			source = entry.source;
		}
		
		int localizedChildren = 0;
		
		// Load all the child sources
		for (int i = 0; i < childCount; i++) {
			ChannelState child = load(childIds[i], language, variant);
			// Parents are wired only into a reader created in this call.
			if (!valid) {
				source.parents[i] = child.source;
			}
			if (child.localized) {
				localizedChildren++;
			}
		}
		
		// Only an idle reader is started, so loading a cached id again does not queue its reader
		// twice.
		if (!source.isReady() && !source.isLoading()) {
			boolean queued = !this.immediate;
			if (ObjectGraphReader.forceGc) {
				Runtime.getRuntime().gc();
			}
			if (queued) {
				Vector objects = simcitydeluxe.game.pendingReaders;
				source.state = 1;
				objects.addElement(source);
			} else {
				source.state = 1;
				source.initialize();
			}
		}
		
		if (!valid) {
			// The slot comes from the low 15 bits, and an existing ChannelState object in it is
			// reused.
			int slot = image & 0x7fff;
			ChannelState stored = slots[slot];
			if (stored == null) {
				stored = new ChannelState();
				slots[slot] = stored;
			}
			stored.source = source;
			stored.resourceId = image;
			stored.language = language;
			if (isLocalized(image)) {
				stored.localized = true;
			}
			entry = stored;
		}
		
		// Increase reference count
		entry.refCount++;
		// Localized status spreads upward, so an entry is marked when any child entry is
		// localized.
		if (localizedChildren > 0) {
			entry.localized = true;
		}
		
		return entry;
	}
	
	/**
	 * Only the low 15 bits select the slot, so ids that share them map to the same entry.
	 */
	private ChannelState lookup(int key) {
		return slots[key & 0x7FFF];
	}
}
