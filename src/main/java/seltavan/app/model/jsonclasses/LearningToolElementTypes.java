/*
 * Maps a learning-tool element type id to the string resource id of its display name. The static
 * table is filled once, at class load. Lookups for ids missing from the table fall back to the
 * name for type 5003.
 */
package seltavan.app.model.jsonclasses;

import seltavan.app.R;
import seltavan.app.common.TextUtils;

import java.util.HashMap;

@SuppressWarnings("unused")
public class LearningToolElementTypes extends BaseJsonClass
{
    // Element type id -> string resource id of its display name
    private static final HashMap<Integer, Integer> LearningToolElementTypes = new HashMap<>();

    static
    {
        LearningToolElementTypes.put(2, R.string.learning_tool_type_2);
        LearningToolElementTypes.put(3, R.string.learning_tool_type_3);
        LearningToolElementTypes.put(4, R.string.learning_tool_type_4);
        LearningToolElementTypes.put(5, R.string.learning_tool_type_5);
        LearningToolElementTypes.put(5000, R.string.learning_tool_type_5000);
        // The resource for type 5002 is chosen by a TextUtils helper during static initialization,
        // so that choice is fixed for as long as the class stays loaded.
        LearningToolElementTypes.put(5002, TextUtils.getStandardOrHigherEducationStringResourceId(R.string.learning_tool_type_5002));
        LearningToolElementTypes.put(5003, R.string.learning_tool_type_5003);
        LearningToolElementTypes.put(5006, R.string.learning_tool_type_5006);
        LearningToolElementTypes.put(5009, R.string.learning_tool_type_5009);
        LearningToolElementTypes.put(5010, R.string.learning_tool_type_5010);
        LearningToolElementTypes.put(5015, R.string.learning_tool_type_5015);
        LearningToolElementTypes.put(5016, R.string.learning_tool_type_5016);
        LearningToolElementTypes.put(5017, R.string.learning_tool_type_5017);
        LearningToolElementTypes.put(5018, R.string.learning_tool_type_5018);
        LearningToolElementTypes.put(5019, R.string.learning_tool_type_5019);
        LearningToolElementTypes.put(5020, R.string.learning_tool_type_5020);
        LearningToolElementTypes.put(5022, R.string.learning_tool_type_5022);
        LearningToolElementTypes.put(5023, R.string.learning_tool_type_5023);
    }

    public static int getLearningToolElementTypeStringId(Integer elementType)
    {
        try
        {
            // An unmapped or null id makes get return null. Unboxing that null to int throws
            // NullPointerException, and the catch below turns it into the fallback.
            return LearningToolElementTypes.get(elementType);
        }
        catch (Exception ex)
        {
            // Unmapped element types fall back to the name of type 5003
            return LearningToolElementTypes.get(5003);
        }
    }
}
