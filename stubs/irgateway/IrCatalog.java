// Stands in for the IR cloud gateway (ApiInterface.BASE_URL, POST aura/tuyacloud): the stand-in's own
// small table of IR appliance categories, their brands, each brand's remote indexes, and the keys a
// remote of each category has. Plain made-up values; nothing here comes from the real cloud.
package irgateway;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The fixed table behind the gateway's catalogue answers. Category ids follow the app's screens:
 * "1" and "2" open the TV / set-top-box remote, "5" the air-conditioner remote, 3, 4, 6 and 7 the
 * TV keypad.
 */
public final class IrCatalog {

    /** The category that gets the air-conditioner remote. */
    public static final int AC_CATEGORY = 5;
    public static final int MIN_TEMP = 16;
    public static final int MAX_TEMP = 31;

    /** A brand of one category and the remote indexes (code sets) it has there. */
    public static final class Brand {
        public final int id;
        public final String name;
        public final List<Integer> remoteIndexes;

        Brand(int id, String name, Integer... remoteIndexes) {
            this.id = id;
            this.name = name;
            this.remoteIndexes = Collections.unmodifiableList(Arrays.asList(remoteIndexes));
        }
    }

    /** A category: id, name, brands. */
    public static final class Category {
        public final int id;
        public final String name;
        public final List<Brand> brands;

        Category(int id, String name, Brand... brands) {
            this.id = id;
            this.name = name;
            this.brands = Collections.unmodifiableList(Arrays.asList(brands));
        }

        public Brand brand(int brandId) {
            for (Brand b : brands) if (b.id == brandId) return b;
            return null;
        }
    }

    private static final Map<Integer, Category> CATEGORIES = new LinkedHashMap<>();

    static {
        add(new Category(1, "Set-top box", new Brand(1, "Alder", 1101, 1102), new Brand(2, "Birch", 1201)));
        add(new Category(2, "TV", new Brand(1, "Alder", 2101, 2102, 2103), new Brand(3, "Cedar", 2301, 2302),
                new Brand(4, "Elm", 2401)));
        add(new Category(3, "Media box", new Brand(2, "Birch", 3201)));
        add(new Category(4, "Disc player", new Brand(5, "Fir", 4501, 4502)));
        add(new Category(AC_CATEGORY, "Air conditioner", new Brand(3, "Cedar", 5301, 5302), new Brand(6, "Maple", 5601),
                new Brand(7, "Oak", 5701, 5702, 5703)));
        add(new Category(6, "Projector", new Brand(4, "Elm", 6401)));
        add(new Category(7, "Sound system", new Brand(8, "Pine", 7801, 7802)));
    }

    private static void add(Category c) {
        CATEGORIES.put(c.id, c);
    }

    /** Keys of every remote that is not an air conditioner, sent by name ("std"). */
    public static final List<String> TV_STANDARD_KEYS = Collections.unmodifiableList(Arrays.asList(
            "Power", "Volume+", "Volume-", "Channel+", "Channel-", "Up", "Down", "Left", "Right", "OK", "Menu",
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"));
    /** Keys of every remote that is not an air conditioner, sent with their key id ("nonstd"). */
    public static final List<String> TV_OTHER_KEYS = Collections.unmodifiableList(Arrays.asList(
            "mute", "home", "exit", "guide", "info", "red", "green", "yellow", "blue"));
    /** The air conditioner's power keys. */
    public static final List<String> AC_KEYS = Collections.unmodifiableList(Arrays.asList("PowerOn", "PowerOff"));
    /** The air conditioner's modes, index = the n of "Mode<n>". */
    public static final List<String> AC_MODES = Collections.unmodifiableList(Arrays.asList(
            "Cool", "Heat", "Auto", "Fan", "Dry"));
    /** The air conditioner's fan speeds, index = the n of "F<n>". */
    public static final List<String> AC_FANS = Collections.unmodifiableList(Arrays.asList(
            "Auto", "Low", "Medium", "High"));
    /** What an air conditioner reports before any command: mode Cool, 24 °C, fan Auto, off. */
    public static final int AC_START_MODE = 0;
    public static final int AC_START_TEMP = 24;
    public static final int AC_START_FAN = 0;

    private IrCatalog() {
    }

    public static List<Category> categories() {
        return new ArrayList<>(CATEGORIES.values());
    }

    public static Category category(int id) {
        return CATEGORIES.get(id);
    }

    /** The brand that owns this remote index in this category, or null. */
    public static Brand brandOfIndex(int categoryId, int remoteIndex) {
        Category c = CATEGORIES.get(categoryId);
        if (c == null) return null;
        for (Brand b : c.brands) if (b.remoteIndexes.contains(remoteIndex)) return b;
        return null;
    }

    /** The key names of a remote of this category, in key-id order (ids start at 1). */
    public static List<String> keyNames(int categoryId) {
        if (categoryId == AC_CATEGORY) return AC_KEYS;
        List<String> all = new ArrayList<>(TV_STANDARD_KEYS);
        all.addAll(TV_OTHER_KEYS);
        return all;
    }

    /** The key id of a key name on a remote of this category (case-insensitive), or 0. */
    public static int keyId(int categoryId, String keyName) {
        List<String> names = keyNames(categoryId);
        for (int i = 0; i < names.size(); i++) if (names.get(i).equalsIgnoreCase(keyName)) return i + 1;
        return 0;
    }

    /** Whether a remote of this category takes this key by name (a standard command). */
    public static boolean isStandardKey(int categoryId, String key) {
        if (key == null) return false;
        if (categoryId != AC_CATEGORY) return TV_STANDARD_KEYS.contains(key);
        if (AC_KEYS.contains(key)) return true;
        int t = number(key, "T");
        if (t >= MIN_TEMP && t <= MAX_TEMP) return true;
        int m = number(key, "Mode");
        if (m >= 0 && m < AC_MODES.size()) return true;
        int f = number(key, "F");
        return f >= 0 && f < AC_FANS.size();
    }

    /** The number after prefix in key ("T24" with "T" gives 24), or -1. */
    static int number(String key, String prefix) {
        if (key == null || !key.startsWith(prefix) || key.length() == prefix.length()) return -1;
        String rest = key.substring(prefix.length());
        for (int i = 0; i < rest.length(); i++) if (!Character.isDigit(rest.charAt(i))) return -1;
        try {
            return Integer.parseInt(rest);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
