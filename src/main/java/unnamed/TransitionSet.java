/*
 * Groups child transitions held in the list w and runs them either together or in sequence.
 * Settings pushed through z, B, A and y go to the current children and are also recorded as bits
 * in A, so F can replay them on children added later. Capture passes reach only children whose
 * r(view) returns true, and clone copies the children. The w method starts the children, chaining
 * them with SequenceListener objects unless the field x is set.
 */
package unnamed;

import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public final class TransitionSet extends rx0 {
   public ArrayList w;
   public boolean x;
   public int y;
   public boolean z;
   // Bits 1, 2, 4 and 8 record settings that are forwarded to children added later
   public int A;
   private ApkInstallUtils callback;

   @Override
   public final void A(CacheSlot slot) {
      super.A(slot);
      this.A |= 4;
      if (this.w != null) {
         for (int i = 0; i < this.w.size(); i++) {
            ((rx0)this.w.get(i)).A(slot);
         }
      }
   }

   @Override
   public final void B() {
      this.A |= 2;
      int size = this.w.size();

      for (int i = 0; i < size; i++) {
         ((rx0)this.w.get(i)).B();
      }
   }

   /**
    * Only b is set here; children pick up the delay later, when k runs.
    */
   @Override
   public final void C(long delay) {
      this.b = delay;
   }

   /**
    * Each child's text goes on its own line with two more spaces of indent, so nested sets print
    * as a tree.
    */
   @Override
   public final String E(String indent) {
      String result = super.E(indent);

      for (int i = 0; i < this.w.size(); i++) {
         StringBuilder builder = dg0.l(result, "\n");
         builder.append(((rx0)this.w.get(i)).E(indent + "  "));
         result = builder.toString();
      }

      return result;
   }

   /**
    * Adds a child and sets its i to this set, then replays the non-negative value in c and each
    * recorded setting. For example, with A == 5 the child receives z(d) and A(s) but not B or y.
    */
   public final void F(rx0 child) {
      this.w.add(child);
      child.i = this;
      long value = this.c;
      if (value >= 0L) {
         child.x(value);
      }

      if ((this.A & 1) != 0) {
         child.z(this.d);
      }

      if ((this.A & 2) != 0) {
         child.B();
      }

      if ((this.A & 4) != 0) {
         child.A(this.s);
      }

      if ((this.A & 8) != 0) {
         child.y(this.callback);
      }
   }

   /**
    * Children are asked only when this set accepts the view, and each child that captures is
    * recorded in values.c.
    */
   @Override
   public final void c(xx0 values) {
      View view = values.b;
      if (this.r(view)) {
         ArrayList children = this.w;
         int size = children.size();
         int i = 0;

         while (i < size) {
            Object item = children.get(i);
            i++;
            rx0 child = (rx0)item;
            if (child.r(view)) {
               child.c(values);
               values.c.add(child);
            }
         }
      }
   }

   /**
    * Unlike c and f, this pass reaches every child without checking r.
    */
   @Override
   public final void e(xx0 values) {
      int size = this.w.size();

      for (int i = 0; i < size; i++) {
         ((rx0)this.w.get(i)).e(values);
      }
   }

   @Override
   public final void f(xx0 values) {
      View view = values.b;
      if (this.r(view)) {
         ArrayList children = this.w;
         int size = children.size();
         int i = 0;

         while (i < size) {
            Object item = children.get(i);
            i++;
            rx0 child = (rx0)item;
            if (child.r(view)) {
               child.f(values);
               values.c.add(child);
            }
         }
      }
   }

   /**
    * The copy gets its own list, and each child clone has its i pointed at the copy.
    */
   @Override
   public final rx0 clone() {
      TransitionSet copy = (TransitionSet)super.clone();
      copy.w = new ArrayList();
      int size = this.w.size();

      for (int i = 0; i < size; i++) {
         rx0 child = ((rx0)this.w.get(i)).clone();
         copy.w.add(child);
         child.i = copy;
      }

      return copy;
   }

   @Override
   public final void k(ViewGroup root, AnimatorContext startContext, AnimatorContext endContext, ArrayList startList, ArrayList endList) {
      long delay = this.b;
      int size = this.w.size();

      for (int i = 0; i < size; i++) {
         rx0 child = (rx0)this.w.get(i);
         // The own delay is added to the first child, or to every child when x is set
         if (delay > 0L && (this.x || i == 0)) {
            long childDelay = child.b;
            // With b = 100 and the field x false, a first child with b = 50 gets C(150), one with
            // b = 0 gets C(100), and later children keep their own delays.
            if (childDelay > 0L) {
               child.C(childDelay + delay);
            } else {
               child.C(delay);
            }
         }

         child.k(root, startContext, endContext, startList, endList);
      }
   }

   @Override
   public final void t(View view) {
      super.t(view);
      int size = this.w.size();

      for (int i = 0; i < size; i++) {
         ((rx0)this.w.get(i)).t(view);
      }
   }

   @Override
   public final void v(View view) {
      super.v(view);
      int size = this.w.size();

      for (int i = 0; i < size; i++) {
         ((rx0)this.w.get(i)).v(view);
      }
   }

   @Override
   public final void w() {
      // An empty set runs D and then l straight away and returns without starting anything.
      if (this.w.isEmpty()) {
         this.D();
         this.l();
         return;
      }

      // Each child first gets a listener that targets this set, and y then records the child
      // count.
      SequenceListener listener = new SequenceListener();
      listener.target = this;
      ArrayList children = this.w;
      int size = children.size();
      int index = 0;
      int i = 0;

      while (i < size) {
         Object item = children.get(i);
         i++;
         ((rx0)item).a(listener);
      }

      this.y = this.w.size();
      if (!this.x) {
         // Chain the children so that each one starts after the previous one
         for (int next = 1; next < this.w.size(); next++) {
            rx0 previous = (rx0)this.w.get(next - 1);
            rx0 following = (rx0)this.w.get(next);
            previous.a(new SequenceListener(1, following));
         }

         // Only the first child is started here; each later child starts through the listener
         // added to its predecessor.
         rx0 first = (rx0)this.w.get(0);
         if (first != null) {
            first.w();
            return;
         }
      } else {
         ArrayList all = this.w;
         int count = all.size();

         while (index < count) {
            Object item = all.get(index);
            index++;
            ((rx0)item).w();
         }
      }
   }

   @Override
   public final void x(long value) {
      this.c = value;
      // A negative value is stored in c but not forwarded to the children.
      if (value >= 0L) {
         ArrayList children = this.w;
         if (children != null) {
            int size = children.size();

            for (int i = 0; i < size; i++) {
               ((rx0)this.w.get(i)).x(value);
            }
         }
      }
   }

   @Override
   public final void y(ApkInstallUtils callback) {
      this.A |= 8;
      this.callback = callback;
      int size = this.w.size();

      for (int i = 0; i < size; i++) {
         ((rx0)this.w.get(i)).y(callback);
      }
   }

   @Override
   public final void z(TimeInterpolator interpolator) {
      this.A |= 1;
      ArrayList children = this.w;
      // w can still be null here, in which case forwarding is skipped but d is still set.
      if (children != null) {
         int size = children.size();

         for (int i = 0; i < size; i++) {
            ((rx0)this.w.get(i)).z(interpolator);
         }
      }

      this.d = interpolator;
   }
}
