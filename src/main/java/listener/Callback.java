package listener;

/**
 * 广告页关闭回调：index 为被关闭的页
 */
public interface Callback {
    void onClose(int index);
}
