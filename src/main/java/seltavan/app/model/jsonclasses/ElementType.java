/*
 * Maps server element type names to localized string resource ids in a table built once in a
 * static block.
 */
package seltavan.app.model.jsonclasses;

import seltavan.app.R;
import seltavan.app.common.TextUtils;

import java.util.HashMap;

public class ElementType extends BaseJsonClass {

    private final static HashMap<String, Integer> ElementTypes;

    static {
        ElementTypes = new HashMap<>();
        ElementTypes.put("Unknown", R.string.element_type_unknown);
        ElementTypes.put("Discussion", R.string.element_type_discussion);
        ElementTypes.put("PictureWithDescription", R.string.element_type_picture_with_description);
        ElementTypes.put("Folder", R.string.element_type_folder);
        ElementTypes.put("Note", R.string.element_type_note);
        ElementTypes.put("WebLink", R.string.element_type_web_link);
        ElementTypes.put("FolderFile", R.string.element_type_folder_file);
        ElementTypes.put("Survey", R.string.element_type_survey);
        ElementTypes.put("Assignment", R.string.element_type_assignment);
        ElementTypes.put("Lesson", R.string.element_type_lesson);
        ElementTypes.put("Conference", R.string.element_type_conference);
        // Only Test's id goes through TextUtils, and that happens once, when the class loads; the
        // stored id does not change later.
        ElementTypes.put("Test", TextUtils.getStandardOrHigherEducationStringResourceId(R.string.element_type_test));
        ElementTypes.put("LearningToolElement", R.string.element_type_learning_tool_element);
        ElementTypes.put("CustomActivity", R.string.element_type_custom_activity);
        ElementTypes.put("LearningPath", R.string.element_type_learning_path);
    }

    public static int getElementTypeStringId(String elementTypeName) {
        try {
            // An unmapped name makes get return null, and unboxing that null to int throws
            // NullPointerException. The catch turns this into the Unknown id, so "Quiz" gives
            // R.string.element_type_unknown. A null name behaves the same way.
            return ElementTypes.get(elementTypeName);
        } catch (Exception ex) {
            return ElementTypes.get("Unknown");
        }
    }

    public ElementType() {
    }
}
