/*
 * Runs a card-matching memory test on a grid of buttons and saves a score when it ends. onCreate
 * reads whether a Bluetooth device was chosen, draws a row of spot images, loads drawables and
 * animations, then calls newGame. newGame sizes the shared cards array, builds one button per cell
 * and shuffles pair values into the array. ButtonListener turns cards face up on click and, once
 * two are up, schedules a timer that messages UpdateCardsHandler, which compares the pair on the
 * main thread. The click path and the check both guard firstCard and secondCard with the static
 * lock.
 */
package com.example.fpisti35.msmas;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MemoryTestActivity extends ActionBar {

    /**
     * ROW_COUNT and COL_COUNT are static and start at -1, so newGame must set them before
     * createRow, loadCards or the cards array use them.
     */
    private static int ROW_COUNT = -1;
    private static int COL_COUNT = -1;
    /**
     * cards[x][y] holds the pair value of the button at column x, row y; equal values form a pair,
     * and each value is also an index into images.
     */
    private int[][] cards;
    private Context context;
    /**
     * firstCard holds the first face-up card of the current try and secondCard the second; once
     * both are set, clicks are ignored until checkCards clears them.
     */
    private Card firstCard;
    private Card secondCard;
    private ButtonListener buttonListener;
    /**
     * lock is shared by the click listener, the timer thread and the handler, so the two card
     * slots are never changed by two threads at once.
     */
    private static Object lock = new Object();
    private List<Drawable> images;
    private Drawable backImage;
    private UpdateCardsHandler handler;
    private TableLayout mainTable;
    Animation mSize;
    Animation mShake;
    Animation mAlpha;
    Boolean btDevice;
    BluetoothDevice device;
    TextView textTries;
    /**
     * turns counts each try in which two different cards were turned, and it feeds both the shown
     * text and the saved score.
     */
    Integer turns;

    /**
     * tableSizeX is the column count and tableSizeY the row count; their product must be even so
     * every card has a partner, here 4 × 5 = 20 cards in 10 pairs.
     */
    Integer tableSizeX = 4;
    Integer tableSizeY = 5;
    /**
     * checkCards raises matchedPairCounter on each match and calls finished once it equals half
     * the card count.
     */
    Integer matchedPairCounter = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memory_game_test);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_action_basketball);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        // Check if bt device was used or not
        btDevice = mSharedPreferences.getBoolean(KEY_BTDEVICE, false);
        // The "device" extra is read only when the preference is set, so otherwise device stays
        // null and is not passed on.
        if (btDevice) {
            // Get the selected device from the intent
            device = getIntent().getParcelableExtra("device");
        }

        // Platform setup
        textTries = (TextView) findViewById(R.id.textTries);
        LinearLayout spotLayout = (LinearLayout) findViewById(R.id.spotLayout);
        Integer testNumber = 4;

        // Add images to spotLayout imageVIew (6 images)
        for(int i = 0; i < 6; i++) {
            ImageView image = new ImageView(this);
            if (i <= testNumber) {
                image.setImageResource(R.drawable.dark_spots);
            } else {
                image.setImageResource(R.drawable.light_spots);
            }
            spotLayout.addView(image);
        }

        // The handler is created here on the main thread, so its messages are handled on the main
        // looper, where views may be changed.
        handler = new UpdateCardsHandler();
        loadImages();
        backImage = getResources().getDrawable(R.drawable.card_background);
        buttonListener = new ButtonListener();
        mShake = AnimationUtils.loadAnimation(this, R.anim.shake);
        mAlpha = AnimationUtils.loadAnimation(this,R.anim.alpha);
        mSize = AnimationUtils.loadAnimation(this, R.anim.size_down);
        mainTable = (TableLayout) findViewById(R.id.mainTable);
        // context comes from the layout's table and is later used to build the new table, its rows
        // and its buttons.
        context =  mainTable.getContext();

        newGame(tableSizeX, tableSizeY);
    }

    // Create game
    private void newGame(int colCount, int rowCount) {
        ROW_COUNT = rowCount;
        COL_COUNT = colCount;
        // cards is indexed column first, [COL_COUNT][ROW_COUNT], matching the x,y order packed
        // into button ids.
        cards = new int[COL_COUNT][ROW_COUNT];
        // Each call empties the game row and adds a fresh table, so old buttons are dropped before
        // createRow adds ROW_COUNT new rows.
        TableRow gameRow = (TableRow) findViewById(R.id.gameTable);
        gameRow.removeAllViews();
        mainTable = new TableLayout(context);
        gameRow.addView(mainTable);// give you new blank shiny table :)
        for (int y = 0; y < ROW_COUNT; y++) {
            mainTable.addView(createRow(y));
        }
        // Clearing firstCard and resetting turns starts the game with no card up; loadCards may
        // run after the buttons exist, since buttons carry only coordinates.
        firstCard = null;
        loadCards();
        turns = 0;
        textTries.setText("Tries: " + turns);
    }

    // Load icons from res/drawable...
    private void loadImages()
    {
        images = new ArrayList<>();
        images.add(getResources().getDrawable(R.drawable.ic_action_cycling));
        images.add(getResources().getDrawable(R.drawable.ic_action_running));
        images.add(getResources().getDrawable(R.drawable.ic_action_baminton));
        images.add(getResources().getDrawable(R.drawable.ic_action_handball));
        images.add(getResources().getDrawable(R.drawable.ic_action_hockey));
        images.add(getResources().getDrawable(R.drawable.ic_action_volleyball));
        images.add(getResources().getDrawable(R.drawable.ic_action_karate));
        images.add(getResources().getDrawable(R.drawable.ic_action_gymnastics));
        images.add(getResources().getDrawable(R.drawable.ic_action_soccer));
        images.add(getResources().getDrawable(R.drawable.ic_action_basketball));
        images.add(getResources().getDrawable(R.drawable.ic_action_archery));
        images.add(getResources().getDrawable(R.drawable.ic_action_diving));
        images.add(getResources().getDrawable(R.drawable.ic_action_sword_play));
        images.add(getResources().getDrawable(R.drawable.ic_action_trampoline));
    }

    /**
     * Fills cards so each value from 0 to size/2 - 1 appears exactly twice: the numbers 0 to size
     * - 1 are drawn in random order without repeats and each is reduced modulo size/2, so with 20
     * cards, draws 3 and 13 both give value 3.
     */
    private void loadCards(){
        try{
            int size = ROW_COUNT * COL_COUNT;
            Log.i("loadCards()","size=" + size);
            ArrayList<Integer> list = new ArrayList<Integer>();
            for(int i = 0;i < size; i++){
                list.add(new Integer(i));
            }

            Random r = new Random();
            // Walking i down from the last cell, each step removes one random entry, so the list
            // always holds i + 1 entries; at i = 0 one entry is left and index 0 is taken without
            // calling Random.
            for(int i = size -1;i >= 0;i--){
                int t = 0;
                if(i > 0){
                    t = r.nextInt(i + 1);
                }
                t = list.remove(t).intValue();
                // Cell i maps to column i % COL_COUNT and row i / COL_COUNT; with 4 columns, i = 6
                // lands at cards[2][1].
                cards[i % COL_COUNT][i / COL_COUNT] = t % (size / 2);
                Log.i("loadCards()","card[" + i % COL_COUNT +"][" + i / COL_COUNT + "]=" + cards[i % COL_COUNT][i / COL_COUNT]);
            }
        }catch(Exception e){
            // A failure is logged and not rethrown, so any cells not yet written keep their
            // earlier values.
            Log.e("loadCards()", e+"");
        }
    }

    // Creates a new row with buttons in it
    private TableRow createRow(int y) {
        TableRow row = new TableRow(context);
        row.setHorizontalGravity(Gravity.CENTER);

        for (int x = 0; x < COL_COUNT; x++) {
            row.addView(createImageButton(x, y));
        }
        return row;
    }

    // Creates a single button
    private View createImageButton(int x, int y) {
        // The button id packs its coordinates as x * 100 + y, so x = 3, y = 2 gives 302, which
        // ButtonListener splits back with / 100 and % 100; this holds while y stays below 100.
        Button button = new Button(context);
        button.setBackgroundDrawable(backImage);
        // Each side is a fifth of the screen width taken from the parent class, so four columns
        // span four fifths of the width.
        button.setWidth((mScreenWidth / 5));
        button.setHeight((mScreenWidth / 5));
        button.setId(x * 100 + y);
        button.setAnimation(mShake);
        button.setOnClickListener(buttonListener);

        return button;
    }

    // Message dialog on memory game completition
    public void finished() {
        // Continue saves 100 minus turns under KEY_MEMORYGAME and opens FourthActivity, and Cancel
        // opens MainActivity; 10 pairs need at least 10 tries, so the saved value is at most 90.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set title
        alertDialogBuilder.setTitle("Finished");

        // set dialog message
        alertDialogBuilder
                .setMessage("Well done, you have finished the memory game")
                .setCancelable(true)
                .setPositiveButton("Continue",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // Store the memory game score in SharedPreferences
                        preferenceEditor.putInt(KEY_MEMORYGAME, (100 - turns));
                        // commit writes the score synchronously, so it is stored before the next
                        // activity is started.
                        preferenceEditor.commit();
                        // Go to the fourth window
                        Intent fourthIntent = new Intent(getApplicationContext(), FourthActivity.class);
                        if (btDevice) {
                            fourthIntent.putExtra("device", device);
                        }
                        startActivity(fourthIntent);
                        overridePendingTransition(R.anim.left, R.anim.right);
                    }
                })
                .setNeutralButton("Cancel",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // Leaving this test
                        Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(mainIntent);
                        overridePendingTransition(R.anim.left, R.anim.right);
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    // Class to turn over two cards
    class UpdateCardsHandler extends Handler{
        @Override
        public void handleMessage(Message msg){
            // The message content is ignored; any message triggers a check of the current pair
            // while holding lock.
            synchronized(lock){
                checkCards();
            }
        }

        // Compare two cards
        public void checkCards(){
            // Both card slots must be set here, which holds because this runs only through the
            // timer scheduled after a second, different card.
            if(cards[secondCard.x][secondCard.y] ==
                    cards[firstCard.x][firstCard.y]){
                // Matched cards shrink and are made invisible rather than removed, so the rest of
                // the grid keeps its positions.
                firstCard.button.setAnimation(mSize);
                firstCard.button.setVisibility(View.INVISIBLE);
                secondCard.button.setAnimation(mSize);
                secondCard.button.setVisibility(View.INVISIBLE);
                matchedPairCounter++;
            }
            else{
                // Unmatched cards get the back image again so they can be picked in a later try.
                secondCard.button.setBackgroundDrawable(backImage);
                firstCard.button.setBackgroundDrawable(backImage);
            }
            // Clearing both slots lets ButtonListener accept clicks again; the end check then
            // compares the counter with (4 × 5) / 2 = 10.
            firstCard = null;
            secondCard = null;
            // Check game status
            if (matchedPairCounter == (tableSizeX * tableSizeY)/2) {
                // Call dialog message
                finished();
            }
        }
    }

    class ButtonListener implements View.OnClickListener {

        @Override   // Turn over a card if clicked
        public void onClick(View v) {
            v.startAnimation(mAlpha);
            synchronized (lock) {
                // A click passes only while at most one card is up; when both are set it just
                // plays the fade animation.
                if(firstCard == null || secondCard == null){
                    int id = v.getId();
                    // Dividing by 100 recovers the column and the remainder the row, so id 302
                    // gives x = 3, y = 2.
                    int x = id / 100;
                    int y = id % 100;
                    turnCard((Button) v, x, y);
                }
            }
        }

        // Turn a card based on its x,y coordinate
        private void turnCard(Button button, int x, int y){
            // The face image is set before any check, so a repeated click on the first card only
            // redraws its face.
            button.setBackgroundDrawable(images.get(cards[x][y]));
            if(firstCard == null){
                firstCard = new Card(button, x, y);
            }
            else{
                // Ignore a second click on the same card
                if(firstCard.x == x && firstCard.y == y){
                    // Returning here leaves secondCard null, so a card cannot pair with itself and
                    // the click is not counted as a try.
                    return;
                }
                secondCard = new Card(button, x, y);
                turns++;
                textTries.setText("Tries: " + turns);
                // Check the two cards after a short delay
                final Timer timer = new Timer(false);
                TimerTask tt = new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            synchronized (lock) {
                                // The timer runs on its own thread, so the comparison is handed to
                                // the main-thread handler instead of touching views here.
                                handler.sendEmptyMessage(0);
                            }
                        } catch (Exception e) {
                            Log.e("E1", e.getMessage());
                        }
                        timer.cancel();
                    }
                };
                // The half-second delay keeps the second card visible before checkCards hides the
                // pair or turns it back. A new Timer is created for every try and ends its thread
                // once the check is sent.
                timer.schedule(tt, 500);
            }
        }
    }
}
