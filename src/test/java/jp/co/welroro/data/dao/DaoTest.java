package jp.co.welroro.data.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void tutorialIsShownUntilHiddenAndAgainAfterClear() {
        TutorialDao dao = TutorialDao.getInstance();
        assertTrue(dao.isShown(context));
        dao.saveNonDisplay(context, true);
        assertFalse(dao.isShown(context));
        dao.clear(context);
        assertTrue(dao.isShown(context));
    }

    @Test
    public void lotteryEntryFlagReadsBackAndDefaultsToFalse() {
        CheckLotteryEntryDao dao = CheckLotteryEntryDao.getInstance();
        assertFalse(dao.load(context).isLotteryEntryAvailable());
        dao.save(context, true);
        assertEquals(true, dao.load(context).isLotteryEntryAvailable());
        dao.clear(context);
        assertFalse(dao.load(context).isLotteryEntryAvailable());
    }
}
