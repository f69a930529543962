/*
 * Holds the callback for a selection in a two-level group and child list.
 */
package app.course;

/**
 * 两级列表（分组、子项）的选中回调
 */
public class ItemSelector {

    public interface ItemSelectListener {
        void onItemSelected(int groupPosition, int childPosition);
    }
}
