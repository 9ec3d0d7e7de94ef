/*
 * Wraps one installed app's ApplicationInfo with its display label and a changeable picked flag.
 * The label is read once at construction and then serves both toString and the case-insensitive
 * ordering in compareTo.
 */
package kr.co.lanretra.terravpn.server.data;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** An installed app offered for per-app tunnelling: its info, label and whether it is picked. */
public class SelectedApplicationEntry implements Comparable<SelectedApplicationEntry> {

    private final ApplicationInfo mInfo;
    private final String mName;
    private boolean mSelected;

    public SelectedApplicationEntry(PackageManager packageManager, ApplicationInfo info) {
        mInfo = info;
        // Loaded once and kept, so display and sorting use the same fixed text; a null label falls
        // back to the package name.
        CharSequence label = info.loadLabel(packageManager);
        mName = label == null ? info.packageName : label.toString();
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public ApplicationInfo getInfo() {
        return mInfo;
    }

    @Override
    public String toString() {
        return mName;
    }

    @Override
    public int compareTo(SelectedApplicationEntry another) {
        // Case-insensitive, so "camera" sorts before "Maps" even though 'M' comes before 'c' in a
        // plain compareTo.
        return mName.compareToIgnoreCase(another.mName);
    }
}
