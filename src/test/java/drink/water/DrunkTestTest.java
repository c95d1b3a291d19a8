/*
 * Checks the DrunkTest quiz shown between drinks. rightAnswer parses the arithmetic question and
 * finds its answer in the list; the tests then pick that answer, pick a wrong one, or let the
 * countdown run out. Each test follows the resulting dialog and the intent back to ADrink, along
 * with its DIFFICULTY extra. ADrinkTest reuses answers and rightAnswer to pass the quiz.
 */
package drink.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DrunkTestTest
{
	static ListView answers(DrunkTest quiz)
	{
		return quiz.findViewById(R.id.answers);
	}

	/** Checks the question's form and returns the index of its one right answer. */
	static int rightAnswer(DrunkTest quiz)
	{
		String q = ((TextView) quiz.findViewById(R.id.question)).getText().toString();
		// The question must be two integers, either possibly negative, around one of +, - or X,
		// then "= ? " with its trailing space; "4 X -3 = ? " gives -12.
		Matcher m = Pattern.compile("(-?\\d+) ([-+X]) (-?\\d+) = \\? ").matcher(q);
		assertTrue(q, m.matches());
		int first = Integer.parseInt(m.group(1));
		int second = Integer.parseInt(m.group(3));
		int right = m.group(2).equals("+") ? first + second : m.group(2).equals("-") ? first
				- second : first * second;
		ListAdapter list = answers(quiz).getAdapter();
		int idx = -1;
		for (int i = 0; i < list.getCount(); i++)
		{
			// Items are boxed Integers; a second match fails the assertEquals, so the right answer
			// must appear exactly once.
			if ((Integer) list.getItem(i) == right)
			{
				assertEquals(-1, idx);
				idx = i;
			}
		}
		assertTrue(idx >= 0);
		return idx;
	}

	/** The quiz as ADrink starts it after the first drink. */
	private static DrunkTest quiz()
	{
		return Robolectric.buildActivity(DrunkTest.class,
				new Intent().putExtra(ADrink.DIFFICULTY, 1)).setup().get();
	}

	/** Checks that the restart dialog shows and taps one of its buttons. */
	private static void failed(int button)
	{
		AlertDialog restart = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(restart.isShowing());
		assertEquals("You did not pass the drunk test! Play again?",
				shadowOf(restart).getTitle().toString());
		restart.getButton(button).performClick();
		// Idling the main looper runs the work the click posted, so the started activity and the
		// finish can be seen afterwards.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void rightAnswerKeepsTheCount()
	{
		DrunkTest quiz = quiz();
		int count = answers(quiz).getAdapter().getCount();
		assertTrue(count >= 4 && count <= 6);
		int right = rightAnswer(quiz);
		answers(quiz).performItemClick(null, right, right);
		Intent next = shadowOf(quiz).getNextStartedActivity();
		assertEquals(ADrink.class.getName(), next.getComponent().getClassName());
		// A pass keeps the difficulty it came with, 1, and shows no fail dialog.
		assertEquals(1, next.getIntExtra(ADrink.DIFFICULTY, -1));
		assertTrue(quiz.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void wrongAnswerOffersRestartAtZero()
	{
		DrunkTest quiz = quiz();
		// The next index, wrapping around, is always a different item, and rightAnswer showed only
		// one item holds the answer: with the right one at 3 of 4 items, this picks 0.
		int wrong = (rightAnswer(quiz) + 1) % answers(quiz).getAdapter().getCount();
		answers(quiz).performItemClick(null, wrong, wrong);
		failed(DialogInterface.BUTTON_POSITIVE);
		Intent next = shadowOf(quiz).getNextStartedActivity();
		assertEquals(ADrink.class.getName(), next.getComponent().getClassName());
		// Choosing to play again restarts ADrink at difficulty 0.
		assertEquals(0, next.getIntExtra(ADrink.DIFFICULTY, -1));
		assertTrue(quiz.isFinishing());
	}

	@Test
	public void countdownRunsOutAndNoCloses() throws Exception
	{
		DrunkTest quiz = quiz();
		// After ten seconds of wall time the queued work runs; the title then reads 1 seconds left
		// and the fail dialog is up, and its negative button closes the quiz without starting
		// anything.
		Thread.sleep(10000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Drunk Test: 1 seconds left", quiz.getTitle().toString());
		failed(DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(quiz).getNextStartedActivity());
		assertTrue(quiz.isFinishing());
	}
}
