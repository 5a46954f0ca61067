package unnamed;

import android.animation.TypeEvaluator;

/**
 * 在两组 {@link PathNode} 路径数据之间插值的 TypeEvaluator。
 */
public final class PathDataEvaluator implements TypeEvaluator {
    /**
     * This array is reused across calls. The next evaluate overwrites the returned array in place,
     * so callers must not keep it.
     */
    public PathNode[] currentPath;
    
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
        PathNode[] mStartPathData = (PathNode[]) startValue;
        PathNode[] mEndPathData = (PathNode[]) endValue;
        // The loop reads the end path with the start path's indices, so both must be compatible.
        if (!Toaster.canMorph(mStartPathData, mEndPathData)) {
            throw new IllegalArgumentException("Can't interpolate between two incompatible pathData");
        }
        
        // A new copy is made only when the cached one does not match the start path.
        if (!Toaster.canMorph(currentPath, mStartPathData)) {
            currentPath = Toaster.deepCopy(mStartPathData);
        }
        
        for (int i = 0; i < mStartPathData.length; i++) {
            PathNode node = currentPath[i];
            PathNode from = mStartPathData[i];
            PathNode to = mEndPathData[i];
            node.type = from.type;
            for (int j = 0; j < from.params.length; j++) {
                // This is linear interpolation. With from 10, to 20 and n 0.25, the result is
                // 12.5. n is not clamped.
                node.params[j] = to.params[j] * n + (1.0F - n) * from.params[j];
            }
        }
        
        return currentPath;
    }
}
