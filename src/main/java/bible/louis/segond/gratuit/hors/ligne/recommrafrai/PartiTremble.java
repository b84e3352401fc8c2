/*
 * Pager adapter that builds one LespriContre fragment per entry of a chapter list, so the page
 * count is the list size.
 */
package bible.louis.segond.gratuit.hors.ligne.recommrafrai;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import bible.louis.segond.gratuit.hors.ligne.jerobletabli.LespriContre;

import java.util.List;

public class PartiTremble extends FragmentPagerAdapter {

    private List<Integer> chapters;

    public PartiTremble(FragmentManager fm, int behavior, List<Integer> chapters) {
        super(fm, behavior);
        this.chapters = chapters;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {

        // Each page gets its list entry and the total page count; the list is used as passed, so
        // changes to it show after the pager is notified.
        return LespriContre.newInstance(chapters.get(position), getCount());
    }

    @Override
    public int getCount() {
        return this.chapters.size();
    }
}
