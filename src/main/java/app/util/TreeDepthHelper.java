/*
 * Finds how many steps a tree node sits below the top by following PARENTID links through a map
 * from id to node.
 */
package app.util;

import com.prisavan.bean.TreePoint;

import java.util.Map;

/**
 * 目录树的层级计算：顶层节点（PARENTID "0"）为 0 级，每往下一层加 1
 */
public class TreeDepthHelper {

    /**
     * 沿 PARENTID 往上数到顶层的步数；找不到的父节点按顶层处理
     */
    public static int getLevel(TreePoint point, Map<String, TreePoint> pointMap) {
        int level = 0;
        TreePoint current = point;
        // Example: C under B under top-level A gives 2; a parent that is absent from the map ends
        // the walk.
        while (current != null && !"0".equals(current.getPARENTID())) {
            level++;
            current = getPoint(current.getPARENTID(), pointMap);
        }
        return level;
    }

    /**
     * 按 id 取节点
     */
    public static TreePoint getPoint(String id, Map<String, TreePoint> pointMap) {
        return pointMap.get(id);
    }
}
