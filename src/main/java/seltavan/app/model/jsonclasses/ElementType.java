package seltavan.app.model.jsonclasses;

import seltavan.app.common.TextUtils;

import java.util.HashMap;

/**
 * Maps element type names to string resource ids for display.
 */
public class ElementType extends BaseJsonClass {

    private final static HashMap<String, Integer> ElementTypes;

    static {
        ElementTypes = new HashMap<>();
        ElementTypes.put("Unknown", 2131755253);
        ElementTypes.put("Discussion", 2131755243);
        ElementTypes.put("PictureWithDescription", 2131755250);
        ElementTypes.put("Folder", 2131755244);
        ElementTypes.put("Note", 2131755249);
        ElementTypes.put("WebLink", 2131755254);
        ElementTypes.put("FolderFile", 2131755245);
        ElementTypes.put("Survey", 2131755251);
        ElementTypes.put("Assignment", 2131755240);
        ElementTypes.put("Lesson", 2131755248);
        ElementTypes.put("Conference", 2131755241);
        // This id is resolved once, when the class is first loaded, and then stays fixed.
        ElementTypes.put("Test", TextUtils.getStandardOrHigherEducationStringResourceId(2131755252));
        ElementTypes.put("LearningToolElement", 2131755247);
        ElementTypes.put("CustomActivity", 2131755242);
        ElementTypes.put("LearningPath", 2131755246);
    }

    /**
     * An unknown or null name makes get() return null. Unboxing then throws, and the catch returns
     * the "Unknown" id.
     */
    public static int getElementTypeStringId(String elementTypeName) {
        try {
            return ElementTypes.get(elementTypeName);
        } catch (Exception ex) {
            return ElementTypes.get("Unknown");
        }
    }

    public ElementType() {
    }
}
