package seltavan.app.model.jsonclasses;

import seltavan.app.utility.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@SuppressWarnings("unused")
public class ListOfComment extends BaseJsonClass {
    public static final Comparator<Comment> COMMENT_COMPARATOR = new Comparator<Comment>() {
        @Override
        public int compare(Comment lhs, Comment rhs) {
            // Sorts oldest first by creation time. Equal times return 0, so Collections.sort keeps
            // their current order.
            if (lhs.getCreatedDateTime().getMillis() < rhs.getCreatedDateTime().getMillis()) {
                return -1;
            } else if (lhs.getCreatedDateTime().getMillis() == rhs.getCreatedDateTime().getMillis()) {
                return 0;
            } else {
                return 1;
            }
        }
    };
    private int CurrentPageIndex;
    private ArrayList<Comment> EntityArray;
    private int PageSize;
    private int Total;

    /**
     * Ignores any comment whose id is already present, leaving Total unchanged. Pass false to add
     * without counting it in Total. EntityArray must be non-null.
     */
    public void addComment(Comment newComment, boolean incrementTotal) {
        // Check all comments, if the comment already exists, return out
        for (Comment comment : EntityArray) {
            if (comment.getId() == newComment.getId()) {
                return;
            }
        }

        EntityArray.add(newComment);

        if (incrementTotal) {
            Total++;
        }
    }

    public int getCurrentPageIndex() {
        return CurrentPageIndex;
    }

    public ArrayList<Comment> getEntityArray() {
        return EntityArray;
    }

    public int getPageSize() {
        return PageSize;
    }

    public int getTotal() {
        return Total;
    }

    /**
     * Comments counted on the server but not loaded yet. For example, Total 12 with 5 loaded gives
     * 7.
     */
    public int numberOfCommentsCanDisplay() {
        return Total - EntityArray.size();
    }

    /**
     * Removes the given comment from the class.
     * <p>
     * Basically it uses the ID to match a comment and removes it.
     *
     * @param comment Comment to match with and remove
     */
    public void removeComment(Comment comment) {

        long id = comment.getId();

        // Stays null while no match is found, which separates "not found" from index 0.
        Integer deleteIndex = null;

        for (int i = 0; i < EntityArray.size(); i++) {
            Comment c = EntityArray.get(i);
            if (c.getId() == id) {
                deleteIndex = i;
                break;
            }
        }

        if (deleteIndex == null) {
            Log.appError("Tried to delete comment: \"" + comment.getCommentText() + "\". Didn't exist.");
            return;
        }

        // Successfully deleted, so we need to reduce the total count
        Total--;

        // The int cast makes this call remove(int index). An Integer would select remove(Object)
        // and remove nothing.
        EntityArray.remove((int) deleteIndex);
    }

    public void sortByDate() {
        Collections.sort(EntityArray, COMMENT_COMPARATOR);

    }
}
