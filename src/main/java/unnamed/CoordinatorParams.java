/*
 * Holds per-child layout data for a coordinator-style parent: gravity, anchor, keyline, inset
 * edges, interaction flags and an optional ViewBehavior. Every constructor sets the same defaults:
 * gravity 0, anchorId -1, keyline -1, both inset-edge values 0. The constructor that takes an
 * AttributeSet also reads the CoordinatorLayout_Layout attributes. It can create the behavior by
 * reflection, caching constructors in a per-thread map, and it attaches the new behavior to these
 * params.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.R;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public final class CoordinatorParams extends ViewGroup.MarginLayoutParams {
    public CoordinatorParams(ViewGroup.LayoutParams layoutParams) {
            super(layoutParams);
            this.gravity = 0;
            this.anchorGravity = 0;
            this.keyline = -1;
            this.anchorId = -1;
            this.insetEdge = 0;
            this.dodgeInsetEdges = 0;
            this.tempRect = new Rect();
        }
    /**
     * True only after the XML constructor finds the behavior attribute, even when that attribute's
     * value is empty.
     */
    public boolean behaviorResolved = false;
    public ViewBehavior behavior;
    public boolean didBlockInteraction;
    public boolean didAcceptNestedScroll;
    public int insetTop;
    public int insetLeft;
    public int dodgeInsetEdges;
    public int insetEdge;
    public View anchorView;
    public int anchorId;
    public int gravity;
    public final Rect tempRect;
    public int anchorGravity;
    public View dodgeView;
    public int keyline;

    /**
     * Flag 0 reads didBlockInteraction and flag 1 reads didAcceptNestedScroll; any other flag
     * returns false.
     */
    public final boolean isStateFlagSet(int flag) {
        switch (flag) {
            case 0:
                return this.didBlockInteraction;
            case 1:
                return this.didAcceptNestedScroll;
            default:
                return false;
        }
    }

    public CoordinatorParams() {
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, used for both width and height.
            super(-2, -2);
            this.gravity = 0;
            this.anchorGravity = 0;
            this.keyline = -1;
            this.anchorId = -1;
            this.insetEdge = 0;
            this.dodgeInsetEdges = 0;
            this.tempRect = new Rect();
        }

    public CoordinatorParams(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.gravity = 0;
        this.anchorGravity = 0;
        this.keyline = -1;
        this.anchorId = -1;
        this.insetEdge = 0;
        this.dodgeInsetEdges = 0;
        this.tempRect = new Rect();
        // The indices read below follow the order of R.styleable.CoordinatorLayout_Layout. Reordering
        // that array changes which attribute each read gets.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CoordinatorLayout_Layout);
        this.gravity = a.getInteger(0, 0);
        this.anchorId = a.getResourceId(1, -1);
        this.anchorGravity = a.getInteger(2, 0);
        // When the attribute is absent, keyline stays -1, the same value the other constructors
        // set.
        this.keyline = a.getInteger(6, -1);
        this.insetEdge = a.getInt(5, 0);
        this.dodgeInsetEdges = a.getInt(4, 0);
        this.behaviorResolved = a.hasValue(3);
        if (this.behaviorResolved) {
            String name = a.getString(3);
            String prefix = BehaviorConstructors.WIDGET_PACKAGE_NAME;
            // An empty name leaves behavior null, so nothing is attached after the attributes are
            // recycled.
            if (TextUtils.isEmpty(name)) {
                this.behavior = null;
            } else {
                // Names starting with '.' are relative to the app package, bare names get the default prefix
                String fullName;
                // For example, ".Foo" becomes the package name plus ".Foo". A name containing '.'
                // (46) is used as is; otherwise the widget package and '.' are prepended.
                if (name.startsWith(".")) {
                    fullName = context.getPackageName() + name;
                } else if (name.indexOf(46) >= 0 || TextUtils.isEmpty(BehaviorConstructors.WIDGET_PACKAGE_NAME)) {
                    fullName = name;
                } else {
                    String prefix2 = BehaviorConstructors.WIDGET_PACKAGE_NAME;
                    fullName = prefix2 + '.' + name;
                }
                try {
                    // Constructors are cached per thread under the fully qualified name, so
                    // inflating the same behavior again skips Class.forName and getConstructor.
                    ThreadLocal tl = BehaviorConstructors.CONSTRUCTORS;
                    Map l = (Map) tl.get();
                    if (l == null) {
                        l = new HashMap();
                        tl.set(l);
                    }
                    Constructor c = (Constructor) l.get(fullName);
                    if (c == null) {
                        // Passing false defers the class's static initialization until newInstance
                        // runs below.
                        Class cl = Class.forName(fullName, false, context.getClassLoader());
                        // The lookup uses CONSTRUCTOR_PARAMS, and the constructor is then called
                        // with exactly context and attrs.
                        c = cl.getConstructor(BehaviorConstructors.CONSTRUCTOR_PARAMS);
                        c.setAccessible(true);
                        l.put(fullName, c);
                    }
                    this.behavior = (ViewBehavior) c.newInstance(context, attrs);
                } catch (Exception e) {
                    // Every reflective failure becomes a RuntimeException that names the resolved
                    // class. This covers a missing class, no matching constructor, a failing
                    // constructor, or a result that is not a ViewBehavior.
                    throw new RuntimeException(StringUtils2.concat("Could not inflate Behavior subclass ", fullName), e);
                }
            }
        }
        // The TypedArray is recycled only after the last read, getString(3); it must not be read
        // after this call.
        a.recycle();
        if (this.behavior != null) {
            // A behavior created here gets these params; when behavior is null the step is
            // skipped.
            this.behavior.attachParams(this);
        }
    }

    /**
     * Only the superclass fields are copied from p; gravity, anchor, keyline, inset edges and
     * behavior go back to defaults.
     */
    public CoordinatorParams(CoordinatorParams p) {
        super(p);
        this.gravity = 0;
        this.anchorGravity = 0;
        this.keyline = -1;
        this.anchorId = -1;
        this.insetEdge = 0;
        this.dodgeInsetEdges = 0;
        this.tempRect = new Rect();
    }

    /**
     * Width, height and margins come from p; every coordinator-specific field starts at its
     * default.
     */
    public CoordinatorParams(ViewGroup.MarginLayoutParams p) {
        super(p);
        this.gravity = 0;
        this.anchorGravity = 0;
        this.keyline = -1;
        this.anchorId = -1;
        this.insetEdge = 0;
        this.dodgeInsetEdges = 0;
        this.tempRect = new Rect();
    }
}
