/*
 * Runs a multiplication check: each round shows two one-digit factors and six two-digit choices as
 * digit images, and the user taps one. initData builds a pool of question indexes, and newRound
 * removes one, builds the choices and draws them. A tap shows the picked number and scores it 300
 * ms later. A right answer finishes with result code 1. A wrong one starts a new round until three
 * attempts are used, then finishes with RESULT_CANCELED, as the close button also does. The
 * answering flag, shared by onClick and the delayed check, blocks taps while a check is pending.
 */
package com.jalnoren.plugin.googleverify.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.jalnoren.analytics.AiolosAnalytics;
import com.jalnoren.base.BaseActivity;
import com.jalnoren.plugin.googleverify.R;
import com.jalnoren.plugin.googleverify.events.EventIds;
import com.jalnoren.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 乘法计算验证页面
 */
public class VerifyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * One slot per result layout; showQuestion and onClick index choices 0 to 5, so this must
     * match the six layouts.
     */
    final int choiceCount = 6;
    /**
     * Compared against attempts in checkAnswer, which counts every scored tap.
     */
    final int maxAttempts = 3;
    final int startValue = 0;
    /**
     * Indexed by a single digit 0 to 9, so every number is split into digits before it is drawn.
     */
    final int[] digitImages = {
            R.mipmap.number_0,
            R.mipmap.number_1,
            R.mipmap.number_2,
            R.mipmap.number_3,
            R.mipmap.number_4,
            R.mipmap.number_5,
            R.mipmap.number_6,
            R.mipmap.number_7,
            R.mipmap.number_8,
            R.mipmap.number_9,
    };

    int kind;
    String place = ""; // 在哪里

    View closeButton;

    ImageView questionNumber1;
    ImageView questionNumber2;
    ImageView userResult1;
    ImageView userResult2;
    ImageView result1Tens;
    ImageView result1Ones;
    ImageView result2Tens;
    ImageView result2Ones;
    ImageView result3Tens;
    ImageView result3Ones;
    ImageView result4Tens;
    ImageView result4Ones;
    ImageView result5Tens;
    ImageView result5Ones;
    ImageView result6Tens;
    ImageView result6Ones;
    View result1Layout;
    View result2Layout;
    View result3Layout;
    View result4Layout;
    View result5Layout;
    View result6Layout;

    /**
     * Question indexes still available; pickQuestion removes each one it uses, so no question
     * repeats within one activity.
     */
    ArrayList<Integer> candidates;
    int[] question;
    int[] choices;
    /**
     * True while a tapped answer waits for its delayed check; onClick ignores taps while it is
     * set.
     */
    boolean answering = false;
    int attempts = 0;

    Handler handler;

    public VerifyActivity() {
        // The no-argument Handler binds to the Looper of the constructing thread, so checkAnswer's
        // delayed runnable runs on that thread.
        handler = new Handler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // start() reads candidates and the view fields, so initData and initView must already have
        // run by this point.
        start();
        AiolosAnalytics.get().recordEvent(EventIds.openEvent);
    }

    @Override
    public void initData() throws JSONException {
        super.initData();

        Intent intent = this.getIntent();
        kind = 0;
        if (intent != null) {
            kind = intent.getIntExtra("kind", 0);
            place = intent.getStringExtra("place");
        }

        // Indexes form a triangle: row s holds s(s-1)/2+1 through s(s+1)/2, and position t in that
        // row stands for the pair s and t. Indexes 4 to 45 cover rows 3 to 9. Dropping each row's
        // first two positions makes the smaller factor at least 3, leaving 1+2+...+7 = 28
        // candidates.
        candidates = new ArrayList<>();
        // 跳过第 s 行中的前两个位置
        for (int i = (startValue + 2) * 2; i <= 45; i++) {
            // Rounding sqrt(2i) gives i's row. For i = 9, sqrt(18) is about 4.24, so s = 4, and m
            // = 7, n = 8 are that row's first two indexes, so 9 is kept.
            int s = (int) (Math.sqrt(i * 2) + 0.5);
            int m = s * (s - 1) / 2 + 1;
            int n = s * (s - 1) / 2 + 2;
            if (i != m && i != n) {
                candidates.add(i);
            }
        }
        attempts = 0;
        answering = false;
    }

    @Override
    public View initContentView() {
        return View.inflate(this, R.layout.verify_activity_test, null);
    }

    @Override
    public void initView() {
        super.initView();
        closeButton = findViewById(R.id.close);

        questionNumber1 = findViewById(R.id.question_number1);
        questionNumber2 = findViewById(R.id.question_number2);
        userResult1 = findViewById(R.id.user_result1);
        userResult2 = findViewById(R.id.user_result2);
        result1Tens = findViewById(R.id.result1_number1);
        result1Ones = findViewById(R.id.result1_number2);
        result2Tens = findViewById(R.id.result2_number1);
        result2Ones = findViewById(R.id.result2_number2);
        result3Tens = findViewById(R.id.result3_number1);
        result3Ones = findViewById(R.id.result3_number2);
        result4Tens = findViewById(R.id.result4_number1);
        result4Ones = findViewById(R.id.result4_number2);
        result5Tens = findViewById(R.id.result5_number1);
        result5Ones = findViewById(R.id.result5_number2);
        result6Tens = findViewById(R.id.result6_number1);
        result6Ones = findViewById(R.id.result6_number2);

        result1Layout = findViewById(R.id.result1_layout);
        result2Layout = findViewById(R.id.result2_layout);
        result3Layout = findViewById(R.id.result3_layout);
        result4Layout = findViewById(R.id.result4_layout);
        result5Layout = findViewById(R.id.result5_layout);
        result6Layout = findViewById(R.id.result6_layout);
        questionNumber1.setColorFilter(0xff85564b);
        questionNumber2.setColorFilter(0xff85564b);
        userResult1.setColorFilter(0xfff75757);
        userResult2.setColorFilter(0xfff75757);
        result1Layout.setOnClickListener(this);
        result2Layout.setOnClickListener(this);
        result3Layout.setOnClickListener(this);
        result4Layout.setOnClickListener(this);
        result5Layout.setOnClickListener(this);
        result6Layout.setOnClickListener(this);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AiolosAnalytics.get().recordEvent(EventIds.closeEvent);
                VerifyActivity.this.setResult(RESULT_CANCELED);
                VerifyActivity.this.finish();
            }
        });
    }

    private void start() {
        newRound();
    }

    private void newRound() {
        pickQuestion();
        generateChoices();
        showQuestion();
    }

    private void pickQuestion() {
        if (candidates.size() == 0) {
            return;
        }
        int n = (int) (Math.random() * (candidates.size()));
        int i = candidates.get(n);
        candidates.remove(n);
        // This is the same row lookup as in initData, and k runs from 1-s to 0. For i = 9, s = 4
        // and k = 9 - 10 = -1, which gives factors 4 and 3.
        int s = (int) (Math.sqrt(i * 2) + 0.5);
        int k = i - s * (s + 1) / 2; // s + k 为 i 在第 s 行中的位置
        int x = s;
        int y = s + k;
        // A coin flip decides which factor is shown first, so 4*3 may appear as 3*4.
        int p = (int) (Math.random() * 2);
        if (p == 0) {
            x = s + k;
            y = s;
        }
        question = new int[]{x, y};

        LogUtil.e("VerifyTestActivity", "questionIndex = " + i + ";" + x + "*" + y);
    }

    private void generateChoices() {
        if (question == null || question.length != 2) {
            return;
        }
        if (choices == null) {
            choices = new int[choiceCount];
        }
        int right = question[0] * question[1];
        // The product goes to rightSlot and the factor sum, a likely wrong answer, goes to sumSlot.
        // sumSlot is drawn from five slots and shifted past rightSlot, so the two never share a slot.
        int rightSlot = (int) (Math.random() * choiceCount);
        int sum = question[0] + question[1];
        int sumSlot = (int) (Math.random() * (choiceCount - 1));
        if (sumSlot >= rightSlot) {
            sumSlot += 1;
        }
        ArrayList<Integer> fillers = new ArrayList<>();
        // Fillers come from right ± 10, clamped to 1..99, minus the product and the sum. For 3*3
        // that is 1 to 19 without 9 and 6, 17 values, and four of them are drawn.
        int min = right - 10;
        int max = right + 10;
        if (min < 1) {
            min = 1;
        }
        if (max > 99) {
            max = 99;
        }
        for (int i = min; i <= max; i++) {
            if (i != right && i != sum) {
                fillers.add(i);
            }
        }
        for (int i = 0; i < choiceCount; i++) {
            if (rightSlot == i) {
                choices[i] = right;
            } else if (sumSlot == i) {
                choices[i] = sum;
            } else {
                // Each drawn filler is removed, so no two slots show the same value.
                int n = (int) (Math.random() * fillers.size());
                choices[i] = fillers.get(n);
                fillers.remove(n);
            }
        }
    }

    private void showQuestion() {
        if (question == null || question.length != 2) {
            return;
        }
        if (choices == null || choices.length != choiceCount) {
            return;
        }

        // Factors are at most 9, so they index digitImages directly.
        questionNumber1.setImageResource(digitImages[question[0]]);
        questionNumber2.setImageResource(digitImages[question[1]]);
        // Each choice is drawn as tens and ones digits: 27 becomes images 2 and 7, and 9 shows as
        // 0 and 9.
        result1Tens.setImageResource(digitImages[choices[0] / 10]);
        result1Ones.setImageResource(digitImages[choices[0] % 10]);
        result2Tens.setImageResource(digitImages[choices[1] / 10]);
        result2Ones.setImageResource(digitImages[choices[1] % 10]);
        result3Tens.setImageResource(digitImages[choices[2] / 10]);
        result3Ones.setImageResource(digitImages[choices[2] % 10]);
        result4Tens.setImageResource(digitImages[choices[3] / 10]);
        result4Ones.setImageResource(digitImages[choices[3] % 10]);
        result5Tens.setImageResource(digitImages[choices[4] / 10]);
        result5Ones.setImageResource(digitImages[choices[4] % 10]);
        result6Tens.setImageResource(digitImages[choices[5] / 10]);
        result6Ones.setImageResource(digitImages[choices[5] % 10]);

        userResult1.setVisibility(View.GONE);
        userResult2.setVisibility(View.GONE);
    }

    private void showAnswer(int result) {
        // The picked number goes into the answer slot with the same tens/ones split, before it is
        // scored.
        userResult1.setImageResource(digitImages[result / 10]);
        userResult2.setImageResource(digitImages[result % 10]);
        userResult1.setVisibility(View.VISIBLE);
        userResult2.setVisibility(View.VISIBLE);
        checkAnswer(result);
    }

    private void checkAnswer(final int result) {
        // Set before posting so further taps are dropped during the 300 ms delay. The end of the
        // runnable clears it in every branch.
        answering = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With maxAttempts at 3, the third wrong answer finishes with RESULT_CANCELED
                // instead of starting a new round.
                attempts++;
                int right = question[0] * question[1];
                AiolosAnalytics.get().recordEvent(EventIds.resultEvent, (right == result) ? "正确" : "错误");
                if (right == result) {
                    // Result code 1 marks a pass. Closing and running out of attempts both report
                    // RESULT_CANCELED instead.
                    VerifyActivity.this.setResult(1);
                    VerifyActivity.this.finish();
                } else {
                    if (attempts >= maxAttempts) {
                        VerifyActivity.this.setResult(RESULT_CANCELED);
                        VerifyActivity.this.finish();
                    } else {
                        // A new round draws a fresh question from the remaining pool and rebuilds
                        // all six choices.
                        newRound();
                    }
                }
                answering = false;
            }
        }, 300);
    }

    @Override
    public void onClick(View v) {
        if (answering) {
            return;
        }
        // Each layout id maps to the choice index that showQuestion drew in the same slot.
        if (v.getId() == R.id.result1_layout) {
            showAnswer(choices[0]);
        } else if (v.getId() == R.id.result2_layout) {
            showAnswer(choices[1]);
        } else if (v.getId() == R.id.result3_layout) {
            showAnswer(choices[2]);
        } else if (v.getId() == R.id.result4_layout) {
            showAnswer(choices[3]);
        } else if (v.getId() == R.id.result5_layout) {
            showAnswer(choices[4]);
        } else if (v.getId() == R.id.result6_layout) {
            showAnswer(choices[5]);
        }
    }
}
