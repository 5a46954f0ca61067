/*
 * Interpolates vector path data for property animations, writing each frame into one reused node
 * array held in currentPath. Each call returns that same array object, so a caller must use one
 * frame's result before the next evaluate overwrites it.
 */
package unnamed;

import android.animation.TypeEvaluator;

import androidx.core.graphics.PathParser;
import androidx.core.graphics.PathParser.PathDataNode;

/**
 * 在两组 {@link PathDataNode} 路径数据之间插值的 TypeEvaluator。
 */
public final class PathDataEvaluator implements TypeEvaluator {
    public PathDataNode[] currentPath;
    
    public PathDataEvaluator() {
    }
    
    /**
     * 按 <code>fraction</code> 在起止路径数据之间插值，结果写入复用的节点副本。
     *
     * @param n          从起始值到结束值的比例
     * @param startValue 起始路径数据
     * @param endValue   结束路径数据
     */
    @Override
    public final Object evaluate(final float n, final Object startValue, final Object endValue) {
        PathDataNode[] mStartPathData = (PathDataNode[]) startValue;
        PathDataNode[] mEndPathData = (PathDataNode[]) endValue;
        if (!PathParser.canMorph(mStartPathData, mEndPathData)) {
            throw new IllegalArgumentException("Can't interpolate between two incompatible pathData");
        }
        
        // The working copy is rebuilt only when currentPath is missing or has a different shape
        // from the start path. Later frames then write into the existing nodes.
        if (!PathParser.canMorph(currentPath, mStartPathData)) {
            currentPath = PathParser.deepCopyNodes(mStartPathData);
        }
        
        for (int i = 0; i < mStartPathData.length; i++) {
            PathDataNode node = currentPath[i];
            PathDataNode from = mStartPathData[i];
            PathDataNode to = mEndPathData[i];
            node.mType = from.mType;
            for (int j = 0; j < from.mParams.length; j++) {
                // This is a linear blend. At n = 0.25 with from 10 and to 30, the parameter
                // becomes 30 × 0.25 + 0.75 × 10 = 15.
                node.mParams[j] = to.mParams[j] * n + (1.0F - n) * from.mParams[j];
            }
        }
        
        return currentPath;
    }
}
