/*
 * Builds a list the size of the array, with transform applied to each element in index order.
 */
package unnamed;

import java.util.ArrayList;
import kotlin.jvm.functions.Function1;
import org.json.JSONArray;

/** Maps every element of a JSON array, in order. */
public final class JsonArrays {

    private JsonArrays() {
    }

    public static ArrayList<Object> map(JSONArray array, Function1 transform) {
        // Presizing to the array length avoids regrowth.
        ArrayList<Object> out = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            out.add(transform.invoke(array.opt(i)));
        }
        return out;
    }
}
