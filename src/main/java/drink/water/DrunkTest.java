/*
 * Shows one arithmetic question with a countdown and decides whether the drinker may carry on. A
 * Timer thread posts an empty message each second to a Handler on the main thread, which updates
 * the title and shows the restart dialog when time runs out. onStart builds the question, its
 * shuffled answers and the click handler. A right answer returns to ADrink with the received drink
 * count; a wrong one or a timeout offers a restart at zero drinks or an exit.
 */
package drink.water;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class DrunkTest extends Activity
{
	private enum Calculation {
		ADD(" + "), SUBTRACT(" - "), MULTIPLY(" X ");

		private String sign;

		Calculation(String sign)
		{
			this.sign = sign;
		}

		public String toString(int first, int second)
		{
			return first + sign + second + " = ? ";
		}

		public int calculate(int first, int second)
		{
			switch (this)
			{
				case ADD:
					return first + second;
				case SUBTRACT:
					return first - second;
				case MULTIPLY:
					return first * second;
			}
			return 0;
		}
	}

	/**
	 * Drinks counted, from ADrink's extra; it scales the operands and the number of wrong answers.
	 */
	private int difficulty = 1;

	/**
	 * Seconds left; set only here, so a later onStart continues from the current count.
	 */
	private int time = 8;

	private TextView question;

	private ListView answers;

	private Timer clock;

	private Handler handler;

	private TextView timeTxt;

	private AlertDialog restart;

	@Override
	protected void onStop()
	{
		super.onStop();
		clock.cancel();
	}

	/**
	 * A cancelled Timer takes no new tasks, so each start replaces it; the first tick fires at
	 * once, then every 1000 ms.
	 */
	private void initClock()
	{
		if (clock != null)
		{
			clock.cancel();
		}

		clock = new Timer();
		clock.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				// The task runs on the Timer's own thread, so it only signals and the Handler
				// touches the views.
				handler.sendEmptyMessage(0);
			}
		}, 0, 1000);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		difficulty = getIntent().getExtras().getInt(ADrink.DIFFICULTY);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.game);
		question = findViewById(R.id.question);
		answers = findViewById(R.id.answers);
		timeTxt = findViewById(R.id.time);
		timeTxt.setText("You had " + difficulty + " drinks so far.");
		setTitle("Drunk Test: " + time + " seconds left");
		// Not cancelable, so the player must pick Yes or No.
		restart = new AlertDialog.Builder(DrunkTest.this).setCancelable(false)
				.setTitle("You did not pass the drunk test! Play again?")
				.setIcon(R.drawable.alert_dialog_icon).setPositiveButton("Yes",
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{

								Intent i = new Intent(DrunkTest.this, ADrink.class);
								i.putExtra(ADrink.DIFFICULTY, 0);
								startActivity(i);
								finish();
							}
						}).setNegativeButton("No", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						finish();
					}
				}).create();

		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (time == 0)
				{
					clock.cancel();
					restart.show();
				}
				else
				{
					// Shows the value before decrementing: titles read 8 down to 1 over eight
					// ticks, and the ninth tick, at time 0, ends the test.
					int i = time--;
					setTitle("Drunk Test: " + i + " seconds left");
				}
			}
		};
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		initClock();
		Random rand = new Random(System.currentTimeMillis());
		Calculation cal = Calculation.values()[rand.nextInt(Calculation.values().length)];
		// nextInt needs a positive bound, so difficulty must be at least 1. For difficulty 3, base
		// is 20, 40 or 60; with base 40, first falls in 40..79 and second in 1..79.
		int base = (rand.nextInt(difficulty) + 1) * 20;
		int first = base + rand.nextInt(base);
		int second = base - rand.nextInt(base) + rand.nextInt(base);
		// Above twelve drinks, about half of the additions and multiplications get a negative
		// second operand.
		if (difficulty > 12 && rand.nextBoolean() && cal != Calculation.SUBTRACT)
		{
			second = 0 - second;
		}

		final int correctAnswer = cal.calculate(first, second);

		// Generate incorrect answers
		final Set<Integer> randomAnswers = new HashSet<Integer>();
		// Three wrong answers for up to three drinks, four at four, five from five on.
		final int num = Math.max(3, Math.min(5, difficulty));
		while (true)
		{
			if (randomAnswers.size() >= num)
			{
				break;
			}

			// Deltas run 1..50 either way and are never 0, so no wrong answer equals the right
			// one, and 100 possible values let the loop reach its count.
			int delta = rand.nextInt(50) + 1;
			if (rand.nextBoolean())
			{
				delta = 0 - delta;
			}

			randomAnswers.add(correctAnswer + delta);
		}

		// Add the correct answer and then shuffle
		List<Integer> answersList = new ArrayList<Integer>();
		answersList.addAll(randomAnswers);
		answersList.add(correctAnswer);
		Collections.shuffle(answersList);

		final Integer[] answersArray = answersList.toArray(new Integer[] {});

		// Finally display
		question.setText(cal.toString(first, second));
		answers.setAdapter(new ArrayAdapter<Integer>(this, android.R.layout.simple_list_item_1,
				answersArray));

		answers.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int idx, long id)
			{
				clock.cancel();
				// The Integer element is unboxed, so this compares values.
				if (answersArray[idx] != correctAnswer)
				{
					restart.show();
				}
				else
				{
					Intent i = new Intent(DrunkTest.this, ADrink.class);
					// Sends back the received count; ADrink adds one before the next test.
					i.putExtra(ADrink.DIFFICULTY, difficulty);
					startActivity(i);
					finish();
				}
			}
		});
	}
}
