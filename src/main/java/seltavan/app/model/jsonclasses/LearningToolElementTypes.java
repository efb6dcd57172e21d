package seltavan.app.model.jsonclasses;

import seltavan.app.common.TextUtils;

import java.util.HashMap;

@SuppressWarnings("unused")
public class LearningToolElementTypes extends BaseJsonClass
{
    // Element type id -> string resource id of its display name
    private static final HashMap<Integer, Integer> LearningToolElementTypes = new HashMap<>();

    static
    {
        LearningToolElementTypes.put(2, 2131755409);
        LearningToolElementTypes.put(3, 2131755420);
        LearningToolElementTypes.put(4, 2131755424);
        LearningToolElementTypes.put(5, 2131755423);
        LearningToolElementTypes.put(5000, 2131755410);
        // The resource for 5002 is chosen once, when the class initializes, and then stays fixed
        // for the life of the process.
        LearningToolElementTypes.put(5002, TextUtils.getStandardOrHigherEducationStringResourceId(2131755425));
        LearningToolElementTypes.put(5003, 2131755421);
        LearningToolElementTypes.put(5006, 2131755408);
        LearningToolElementTypes.put(5009, 2131755411);
        LearningToolElementTypes.put(5010, 2131755422);
        LearningToolElementTypes.put(5015, 2131755412);
        LearningToolElementTypes.put(5016, 2131755413);
        LearningToolElementTypes.put(5017, 2131755414);
        LearningToolElementTypes.put(5018, 2131755419);
        LearningToolElementTypes.put(5019, 2131755418);
        LearningToolElementTypes.put(5020, 2131755417);
        LearningToolElementTypes.put(5022, 2131755415);
        LearningToolElementTypes.put(5023, 2131755416);
    }

    public static int getLearningToolElementTypeStringId(Integer elementType)
    {
        // An unmapped or null elementType makes get return null. Unboxing that to int throws, and
        // that exception is what sends control to the fallback.
        try
        {
            return LearningToolElementTypes.get(elementType);
        }
        catch (Exception ex)
        {
            // Unmapped element types fall back to the name of type 5003
            return LearningToolElementTypes.get(5003);
        }
    }
}
