/*
 * Holds named sheets in insertion order. Adding an existing name replaces its sheet but keeps its
 * position, and getSheet returns null for unknown names.
 */
package util.gridwriter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GridBook {

    Map<String, GridSheet> sheetsMap = new LinkedHashMap<>();

    public void addSheet(String name, GridSheet sheet) {
        sheetsMap.put(name, sheet);
    }

    public List<String> getSheetNames() {
        // Returns a copy, so callers can change the list without affecting the book.
        return new ArrayList<>(sheetsMap.keySet());
    }

    public GridSheet getSheet(String name) {
        if (sheetsMap.containsKey(name)) {
            return sheetsMap.get(name);
        }
        return null;
    }

    public boolean isEmpty() {
        return sheetsMap.isEmpty();
    }
}
