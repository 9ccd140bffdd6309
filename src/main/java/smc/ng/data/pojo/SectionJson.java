/*
 * Turns a section's parameter text into its list of header links inside the constructor, so a
 * caller builds one SectionJson per text and then reads getDatas(); nothing is parsed later.
 */
package smc.ng.data.pojo;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Reads a section's jsonprameters for the header links of its card: the list under "datas"
 * ({id, name, parent} each). getDatas() is null when there is none or the text does not parse.
 */
public class SectionJson {
    private List<SectionJsonData> datas;

    public SectionJson(String json) {
        try {
            // Null text is parsed as empty text, which gives no JSON object, so datas stays null.
            JsonElement root = JsonParser.parseString(json == null ? "" : json);
            if (root.isJsonObject()) {
                JsonElement list = ((JsonObject) root).get("datas");
                if (list != null && list.isJsonArray()) {
                    datas = new Gson().fromJson(list, new TypeToken<List<SectionJsonData>>() {
                    }.getType());
                }
            }
        } catch (RuntimeException e) {
            // Catches malformed text and elements that don't fit SectionJsonData, such as "id":"x"
            // where a number belongs; in either case no partial list is kept.
            datas = null;
        }
    }

    public List<SectionJsonData> getDatas() {
        return datas;
    }
}
