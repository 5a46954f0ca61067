package unnamed;

/** 可关闭的接口 */
public interface Dismissible {
    /** 关闭 */
    void dismiss();
    
    /** 是否已关闭 */
    boolean isDismissed();
}
