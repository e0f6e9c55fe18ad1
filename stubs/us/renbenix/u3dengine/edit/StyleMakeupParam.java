// Stand-in for the maker's engine bridge data holder us.renbenix.u3dengine.edit.StyleMakeupParam:
// a style makeup package's index.json, {"items":[{"bundle":"..."}]}, parsed by Gson.
package us.renbenix.u3dengine.edit;

import java.util.List;
import java.util.Map;

public class StyleMakeupParam {
    private List<Map<String, String>> items;

    public StyleMakeupParam() {
    }

    public List<Map<String, String>> getItems() {
        return items;
    }

    public void setItems(List<Map<String, String>> items) {
        this.items = items;
    }
}
