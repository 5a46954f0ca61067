/*
 * Delivers an OpResult either straight to an ApiCallback (kind 0) or to every dispatcher queued in
 * PendingWaiters under the string key held as target.
 */
package unnamed;

import androidx.collection.SimpleArrayMap;

import java.util.ArrayList;

public final class ResultDispatcher {
   public final int kind;
   public final Object target;

   public ResultDispatcher(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   public final void dispatch(Object payload) {
      switch (this.kind) {
         case 0: {
            OpResult result = (OpResult)payload;
            // A null payload is replaced by a new OpResult(-3), so the callback never receives
            // null.
            OpResult safe = result == null ? new OpResult(-3) : result;
            ((ApiCallback) target).onResult(safe);
            return;
         }

         default: {
            OpResult aggregate = (OpResult)payload;
            ArrayList waiting;

            // The waiting list is taken and its key removed under the lock, and the nested
            // dispatchers then run outside it; an absent key means there is nothing to notify.
            synchronized (PendingWaiters.lock) {
               SimpleArrayMap waitMap = PendingWaiters.waiters;
               waiting = (ArrayList) waitMap.getOrDefault((String)target, null);
               if (waiting == null) {
                  return;
               }
               waitMap.remove((String)target);
            }

            for (int i = 0; i < waiting.size(); ++i) {
               ((ResultDispatcher) waiting.get(i)).dispatch(aggregate);
            }
            return;
         }
      }
   }
}
