/*
 * Deferred action that reloads archive UI state on the UI side, in one of two forms chosen by
 * mode. Modes 0 and 1 run the same steps for MainActivity: reset the archive session, reset the
 * first picker, then load the first file. Any other mode serves SettingsActivity: it stores a new
 * path, clears the item list, shows the loading state and starts a ChoiceTask on the archive
 * session. The Object and array fields hold different types in each form, so run() casts them back
 * by mode. The one-element arrays are shared with other tasks, so a write to slot 0 is seen by the
 * others.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import com.evbevan.mixia.MainActivity;
import com.evbevan.mixia.ui.SettingsActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public final class DeferredTask2 implements Runnable {
  /**
   * 0 and 1 take the MainActivity branch; every other value, including the fixed 2 set by the
   * settings constructor, takes the SettingsActivity branch.
   */
  public final int mode;

  public final AppCompatActivity activity;
  public final ArchiveSession archive;
  /**
   * Holds FilePickerAdapter[] in the MainActivity form and ItemProvider[] in the settings form.
   */
  public final Object[] jobs;
  /**
   * Holds File[] in the MainActivity form and the Runnable[] slot array in the settings form.
   */
  public final Object[] files;
  public final EditText passwordInput;
  public final TextView titleView;
  public final TextView messageView;
  public final TextView statusView;
  public final TextView detailView;
  /**
   * Holds a TextView in the MainActivity form and the ArrayList in the settings form.
   */
  public final Object viewRef;
  public final EditText input2;
  public final RecyclerView recycler;
  public final View container;
  /**
   * Holds a TextView in the MainActivity form and the DocumentFile in the settings form.
   */
  public final Object extra;
  /**
   * Holds the selection HashSet in the MainActivity form and a String in the settings form.
   */
  public final Serializable state;
  public final String[] paths;
  /**
   * Holds an ArchiveSession in the MainActivity form and the new path String in the settings form.
   */
  public final Object target;
  public final boolean[] flags;
  public final TextView[] labels;

  /**
   * Fixes mode at 2 so run() takes the settings branch; note that runnables go into files, list
   * into viewRef and document into extra.
   */
  public DeferredTask2(
      SettingsActivity activity,
      String[] paths,
      String target,
      ItemProvider[] items,
      boolean[] flags,
      View container,
      TextView titleView,
      RecyclerView recycler,
      EditText passwordInput,
      EditText input2,
      TextView messageView,
      TextView statusView,
      TextView detailView,
      TextView[] labels,
      Runnable[] runnables,
      ArchiveSession archive,
      ArrayList list,
      DocumentFile document,
      String state) {
    this.mode = 2;
    this.activity = activity;
    this.paths = paths;
    this.target = target;
    jobs = items;
    this.flags = flags;
    this.container = container;
    this.titleView = titleView;
    this.recycler = recycler;
    this.passwordInput = passwordInput;
    this.input2 = input2;
    this.messageView = messageView;
    this.statusView = statusView;
    this.detailView = detailView;
    this.labels = labels;
    this.files = runnables;
    this.archive = archive;
    this.viewRef = list;
    this.extra = document;
    this.state = state;
  }

  /**
   * mode should be 0 or 1; any other value sends run() to the branch that casts activity to
   * SettingsActivity.
   */
  public DeferredTask2(
      MainActivity activity, ArchiveSession archive, FilePickerAdapter[] jobs, File[] files, EditText passwordInput, TextView titleView, TextView messageView, TextView statusView, TextView detailView, TextView viewRef, EditText input2, RecyclerView recycler, View container, TextView extra, HashSet state, String[] paths, ArchiveSession target, boolean[] flags, TextView[] labels, int mode) {
    this.mode = mode;
    this.activity = activity;
    this.archive = archive;
    this.jobs = jobs;
    this.files = files;
    this.passwordInput = passwordInput;
    this.titleView = titleView;
    this.messageView = messageView;
    this.statusView = statusView;
    this.detailView = detailView;
    this.viewRef = viewRef;
    this.recycler = recycler;
    this.input2 = input2;
    this.container = container;
    this.extra = extra;
    this.state = state;
    this.paths = paths;
    this.target = target;
    this.flags = flags;
    this.labels = labels;
  }

  @Override
  public final void run() {
    switch (mode) {
      // The bodies for 0 and 1 are identical.
      case 0: {
        MainActivity activity = (MainActivity)this.activity;
        var jobs = this.jobs;
        FilePickerAdapter[] pickers = (FilePickerAdapter[])jobs;
        var files = this.files;
        File[] fileArray = (File[])files;
        var viewRef = this.viewRef;
        TextView extraView = (TextView)viewRef;
        var extra = this.extra;
        TextView extraLabel = (TextView)extra;
        var state = this.state;
        HashSet selected = (HashSet)state;
        var param6 = this.target;
        ArchiveSession session = (ArchiveSession)param6;
        // The archive is reset before the picker and the load, so loadLocalFile starts from an
        // empty session.
        this.archive.reset();
        pickers[0].setCurrentDir(null, false);
        // Only element 0 of the picker, file and path arrays is read; flags and labels are passed
        // whole.
        activity.loadLocalFile(
          fileArray[0],
          this.passwordInput,
          this.titleView,
          this.messageView,
          this.statusView,
          this.detailView,
          extraView,
          this.input2,
          this.recycler,
          this.container,
          extraLabel,
          pickers[0],
          selected,
          this.paths[0],
          session,
          this.flags,
          this.labels);
        break;
      }
      case 1: {
        MainActivity activity = (MainActivity)this.activity;
        var jobs = this.jobs;
        FilePickerAdapter[] pickers = (FilePickerAdapter[])jobs;
        var files = this.files;
        File[] fileArray = (File[])files;
        var viewRef = this.viewRef;
        TextView extraView = (TextView)viewRef;
        var extra = this.extra;
        TextView extraLabel = (TextView)extra;
        var state = this.state;
        HashSet selected = (HashSet)state;
        var param10 = this.target;
        ArchiveSession session = (ArchiveSession)param10;
        this.archive.reset();
        pickers[0].setCurrentDir(null, false);
        activity.loadLocalFile(
          fileArray[0],
          this.passwordInput,
          this.titleView,
          this.messageView,
          this.statusView,
          this.detailView,
          extraView,
          this.input2,
          this.recycler,
          this.container,
          extraLabel,
          pickers[0],
          selected,
          this.paths[0],
          session,
          this.flags,
          this.labels);
        break;
      }
      default: {
        SettingsActivity activity = (SettingsActivity)this.activity;
        String[] paths = this.paths;
        // paths[0] must hold the new target before the ChoiceTask below is built, because that
        // task reads paths[0].
        paths[0] = (String)this.target;
        ItemProvider[] items = (ItemProvider[])this.jobs;
        // The list is emptied and its query cleared before the refresh, so old entries do not show
        // while loading.
        items[0].setItems(Collections.EMPTY_LIST);
        items[0].setQuery("");
        items[0].refresh(null, true);
        boolean[] flags = this.flags;
        // flags is the same array given to SettingsUpdateTask and RetryTask, so they see this
        // true.
        flags[0] = true;
        TextView[] labels = this.labels;
        View container = this.container;
        TextView msgComp = this.titleView;
        RecyclerView listComp = this.recycler;
        EditText passwordComp = this.passwordInput;
        EditText passComp = this.input2;
        TextView msgTv = this.messageView;
        TextView statusComp = this.statusView;
        TextView detailComp = this.detailView;
        SettingsActivity.setLoadingState(
          true,
          container,
          msgComp,
          listComp,
          passwordComp,
          passComp,
          msgTv,
          statusComp,
          detailComp,
          labels[0]);
        var runnables = this.files;
        Runnable[] mgrRunnables = (Runnable[])runnables;
        // The update task is stored in mgrRunnables[0] before start, so RetryTask, which gets the
        // same array, can reach it.
        SettingsUpdateTask runnable = new SettingsUpdateTask(activity, this.archive, flags, container, msgComp, listComp, passwordComp, passComp, msgTv, statusComp, detailComp, labels, (ArrayList)this.viewRef, items, mgrRunnables);
        mgrRunnables[0] = runnable;
        // ChoiceTask does the work, ExtractCallbacks reports to the item list, and RetryTask gets
        // the views and slots it needs to retry.
        this.archive.start(new ChoiceTask(activity, (DocumentFile)this.extra, (String)this.state, this.paths[0], 5), new ExtractCallbacks(activity, items, msgComp), new RetryTask(activity, items, flags, container, msgComp, listComp, passwordComp, passComp, msgTv, statusComp, detailComp, labels, mgrRunnables));
        break;
      }
    }
  }
}
