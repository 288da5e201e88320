/**
 * Determines the id of the current game locale from the "Force-Locale"
 * application property and the <code>microedition.locale</code> system property.
 * A result of 1 means that no language was recognised, 2 selects the default.
 */
public final class LocaleResolver
{

    // Known language ids; only the first two entries are matched
    private static short[] localeTable = 
        { 7, 31, 1 };

    // Cached locale for later use
    private static short cachedLocale = 0;

    /**
     * The result is always 7, 31 or 2 and never 0, so it is worked out only on the first call.
     */
    public static short getLocaleId() {
        // Locale already set, we can return it
        if (LocaleResolver.cachedLocale != 0)
            return LocaleResolver.cachedLocale;
        ShortString locale =
            new ShortString(GameScene3.readAppProperty(ValueTracker.encodeString("Force-Locale")));
        LocaleResolver.cachedLocale = LocaleResolver.detectLocale(new ShortString(locale));
        // A forced "menu" gives 2 straight away and skips the table match.
        if (LocaleResolver.cachedLocale == 2)
            return LocaleResolver.cachedLocale;
        // Nothing forced, so try the device locale
        if (LocaleResolver.cachedLocale == 1) {
            // "NULL" stands in when the property is missing or cannot be read. It yields id 1, so
            // the forced value is tried next.
            String localeString = "NULL";
            try { localeString = System.getProperty("microedition.locale");
            } catch (Exception exception) { }
            if (localeString == null)
                localeString = "NULL";
            LocaleResolver.cachedLocale =
                LocaleResolver.detectLocale(ValueTracker.encodeString(localeString));
        }
        // Ids that are not in the first two table entries become 1.
        LocaleResolver.cachedLocale = matchLocale(LocaleResolver.cachedLocale);
        if (LocaleResolver.cachedLocale == 1) {
            // A forced value starting with "auto-" gets a second try with the rest of the string.
            // The match is case sensitive, because detectLocale only changed a copy.
            if (locale.substring(0, 5).contentEquals(ValueTracker.encodeString("auto-")))
                LocaleResolver.cachedLocale =
                    LocaleResolver.matchLocale(
                        LocaleResolver.detectLocale(locale.substring(5, -1)));
        }
        // If all else fails, the default language is used
        if (LocaleResolver.cachedLocale == 1)
            LocaleResolver.cachedLocale = 2;
        return LocaleResolver.cachedLocale;
    }
    
    /**
     * Changes its argument in place. It lowercases the text, removes only the first of each space,
     * '_' and '-', then keeps two characters. For example, "cs-CZ" becomes "cscz", then "cs",
     * which gives 7.
     */
    private static short detectLocale(ShortString locale) {
        if (ValueTracker.lengthOf(locale.chars) < 2)
            return 1;
        locale.toLowerCase();
        final byte[] separators =
        { ' ', '_', '-' };
        for (int index = 0; index < separators.length; index ++) {
            final int characterIndex = locale.indexOf(separators[index]);
            if (characterIndex != -1)
                locale.deleteChars(characterIndex, 1);
        }
        // This check comes after separators are removed, so "me-nu" also gives 2.
        if (locale.contentEquals(ValueTracker.encodeString("menu")))
            return 2;
        locale.set(locale.substring(0, 2));
        if (locale.contentEquals(ValueTracker.encodeString("cs")))
            return 7; // Czech locale
        if (locale.contentEquals(ValueTracker.encodeString("ru")))
            return 31; // Russian locale
        return 1;
    }
    
    private static short matchLocale(final short localeId) {
        short mappedLocale = 1;
        for (int index = 0; index < 2; ++ index) {
            // An exact match wins, otherwise the entry with the same lower 12 bits
            if (localeId == LocaleResolver.localeTable[index])
                return LocaleResolver.localeTable[index];
            // For example, 4103 (0x1007) shares its lower 12 bits with 7 and maps to 7. If both
            // entries match this way, the later one wins.
            if ((localeId & 0xfff) !=
                (LocaleResolver.localeTable[index] & 0xfff))
                continue;
            mappedLocale = LocaleResolver.localeTable[index];
        }
        return mappedLocale;
    }

}
