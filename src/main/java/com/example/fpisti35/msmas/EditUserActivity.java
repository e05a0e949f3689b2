package com.example.fpisti35.msmas;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for both buttons and its own item-selected listener for
 * both spinners, so onClick and onItemSelected tell the sources apart by view id.
 */
public class EditUserActivity extends ActionBar implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	
	EditText editUserFirstName, editUserInitials, editUserYear, editUserMonth,
	editUserName, editUserEmail, editUserSport, editUserWeekly,editUserHours;
	Spinner spinnerUserGender, spinnerUserLevel;
	Button btnUserEdit, btnBackToHomeFromEdit;
	
	TextView textEditUserError;
	/**
	 * Spinner positions that double as the gender and level codes sent to the server. A value of 0
	 * means the first spinner entry is selected, and submitForm rejects that.
	 */
	Integer newGender, newLevel;
	
	/**
	 * uid comes from the local record and is the only identifier sent with the edit request. month
	 * holds the stored month text and is used only for zero-padding in onCreate.
	 */
	String uid, month;

	// Declare Response Tags
	private static String KEY_SUCCESS = "success";
	/**
	 * The same key strings index both the map from getUserDetails in onCreate and the "user" JSON
	 * object returned by the server.
	 */
	private static String KEY_UID = "uid";
	private static String KEY_FIRSTNAME = "fname";
	private static String KEY_INITIALS = "initials";
	private static String KEY_USERNAME = "uname";
	private static String KEY_EMAIL = "email";
	private static String KEY_GENDER = "gender";
	private static String KEY_YEAR = "year";
	private static String KEY_MONTH = "month";
	private static String KEY_WEEKLY = "weekly";
	private static String KEY_HOURS = "hours";
	private static String KEY_SPORT = "sport";
	private static String KEY_LEVEL = "level";
	private static String KEY_CREATED_AT = "created_at";
	private static String KEY_ERROR = "error";
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user);
        
    	// Shows a logo in the action bar in place of the title-only home area.
    	getSupportActionBar().setDisplayShowHomeEnabled(true);
    	getSupportActionBar().setLogo(R.drawable.ic_action_sword_play);
    	getSupportActionBar().setDisplayUseLogoEnabled(true);
    	
    	editUserFirstName = (EditText) findViewById(R.id.editUserFirstName);
    	// Every watcher does its work in afterTextChanged, so a field is rechecked after each
    	// edit, including the setText calls made later in onCreate.
    	editUserFirstName.addTextChangedListener(new TextWatcher() {
    		@Override
    		public void afterTextChanged(Editable s) {
    			Validation.hasText(editUserFirstName);
    		}
    		@Override
    		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    		}
    		@Override
    		public void onTextChanged(CharSequence s, int start, int before, int count) {    	
    		}
    	});
    	
    	editUserInitials = (EditText) findViewById(R.id.editUserInitials);
    	editUserInitials.addTextChangedListener(new TextWatcher() {
    		@Override
    		public void afterTextChanged(Editable s) {
    			Validation.hasText(editUserInitials);
    		}
    		@Override
    		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    		}
    		@Override
    		public void onTextChanged(CharSequence s, int start, int before, int count) {    	
    		}
    	});
    	
    	editUserYear = (EditText) findViewById(R.id.editUserYear);
    	editUserYear.addTextChangedListener(new TextWatcher() {
    		@Override
    		public void afterTextChanged(Editable s) {
    			// Year and month get numeric checks, while the email field gets an address check
    			// and the remaining fields only a non-empty check.
    			Validation.isYearNumber(editUserYear,true);
    		}
    		@Override
    		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    		}
    		@Override
    		public void onTextChanged(CharSequence s, int start, int before, int count) {    	
    		}
    	});
    	
    	editUserMonth = (EditText) findViewById(R.id.editUserMonth);
    	editUserMonth.addTextChangedListener(new TextWatcher() {
    		@Override
    		public void afterTextChanged(Editable s) {
    			Validation.isMonthNumber(editUserMonth,true);
    		}
    		@Override
    		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    		}
    		@Override
    		public void onTextChanged(CharSequence s, int start, int before, int count) {    	
    		}
    	});
    	
    	editUserName = (EditText) findViewById(R.id.editUserName);
    	editUserName.addTextChangedListener(new TextWatcher() {
    		@Override
    		public void afterTextChanged(Editable s) {
    			Validation.hasText(editUserName);
    		}
    		@Override
    		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    		}
    		@Override
    		public void onTextChanged(CharSequence s, int start, int before, int count) {    	
    		}
    	});
    	
    	editUserEmail = (EditText) findViewById(R.id.editUserEmail);
    	editUserEmail.addTextChangedListener(new TextWatcher() {
    		@Override
    		public void afterTextChanged(Editable s) {
    			Validation.isEmailAddress(editUserEmail, true);
    		}
    		@Override
    		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    		}
    		@Override
    		public void onTextChanged(CharSequence s, int start, int before, int count) {    	
    		}
    	});
    	
    	editUserSport = (EditText) findViewById(R.id.editUserSport);
    	editUserSport.addTextChangedListener(new TextWatcher() {
    		@Override
    		public void afterTextChanged(Editable s) {
    			Validation.hasText(editUserSport);
    		}
    		@Override
    		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    		}
    		@Override
    		public void onTextChanged(CharSequence s, int start, int before, int count) {    	
    		}
    	});
    	
    	editUserWeekly = (EditText) findViewById(R.id.editUserWeekly);
    	editUserWeekly.addTextChangedListener(new TextWatcher() {
    		@Override
    		public void afterTextChanged(Editable s) {
    			Validation.hasText(editUserWeekly);
    		}
    		@Override
    		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    		}
    		@Override
    		public void onTextChanged(CharSequence s, int start, int before, int count) {    	
    		}
    	});
    	
    	editUserHours= (EditText) findViewById(R.id.editUserHours);
    	editUserHours.addTextChangedListener(new TextWatcher() {
    		@Override
    		public void afterTextChanged(Editable s) {
    			Validation.hasText(editUserHours);
    		}
    		@Override
    		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    		}
    		@Override
    		public void onTextChanged(CharSequence s, int start, int before, int count) {    	
    		}
    	});
    	
    	textEditUserError = (TextView) findViewById(R.id.textEditUserError);
    	
    	spinnerUserGender = (Spinner) findViewById(R.id.spinnerUserGender);
    	spinnerUserGender.setOnItemSelectedListener(this);
    	
    	spinnerUserLevel = (Spinner) findViewById(R.id.spinnerUserLevel);
		spinnerUserLevel.setOnItemSelectedListener(this);
		
		// Entry positions in the gender_options and level_options arrays are used directly as
		// codes, so the order of those arrays must match the server's numbering. Position 0 serves
		// as the "nothing chosen" slot.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
			this, R.array.gender_options, R.layout.spinners_layout);

		spinnerUserGender.setAdapter(adapter);
		
		ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(
			this, R.array.level_options, R.layout.spinners_layout);

		spinnerUserLevel.setAdapter(adapter2);
		
		btnBackToHomeFromEdit = (Button) findViewById(R.id.btnBackToHomeFromEdit);
    	btnBackToHomeFromEdit.setOnClickListener(this);
    	
    	btnUserEdit = (Button) findViewById(R.id.btnUserEdit);
    	btnUserEdit.setOnClickListener(this);
    	
    	String gender, level;
    	
    	// The helper is opened only to read the single stored user, and it is closed right after
    	// the fields are filled.
    	MySQLiteHelper db = new MySQLiteHelper(getApplicationContext());
		HashMap<String, String> user = db.getUserDetails();
		
		// The user map must already hold month, gender and level. A null month would make
		// Integer.valueOf throw, and a null gender or level would make equals throw.
		uid = user.get(KEY_UID);
		month = user.get(KEY_MONTH);
		gender = user.get(KEY_GENDER);
		level = user.get(KEY_LEVEL);
		
		editUserFirstName.setText(user.get(KEY_FIRSTNAME));
		editUserInitials.setText(user.get(KEY_INITIALS));
		editUserYear.setText(user.get(KEY_YEAR));
		editUserEmail.setText(user.get(KEY_EMAIL));
		editUserName.setText(user.get(KEY_USERNAME));
		editUserSport.setText(user.get(KEY_SPORT));
		editUserWeekly.setText(user.get(KEY_WEEKLY));
		editUserHours.setText(user.get(KEY_HOURS));
		
		db.close();
		
		// Pads single-digit months for display. A stored month of "5" shows as "05", while "11" is
		// shown unchanged.
		if (Integer.valueOf(month) < 10 ) {
			editUserMonth.setText("0"+user.get(KEY_MONTH));
		} else {
			editUserMonth.setText(user.get(KEY_MONTH));
		}
		
		// Any stored gender other than "1" is treated as 2. newGender is set here as well because
		// onItemSelected may not have run before the user presses edit.
		if (gender.equals("1")) {
			spinnerUserGender.setSelection(1);
			newGender = 1;
		} else {
			spinnerUserGender.setSelection(2);
			newGender = 2;
		}
		
		// The level maps "1" to position 1 and "2" to position 2. Every other value, including an
		// unexpected one, falls to position 3.
		if (level.equals("1")) {
			spinnerUserLevel.setSelection(1);
			newLevel = 1;
		} else if (level.equals("2")) {
			spinnerUserLevel.setSelection(2);
			newLevel = 2;
		} else {
			spinnerUserLevel.setSelection(3);
			newLevel = 3;
		}
	}
	
	@Override
	public void onClick(View v) {
		// The edit button submits only if every field check passes. Otherwise a single toast
		// reports the problem.
		switch (v.getId()) {
			case R.id.btnUserEdit:
			if(checkValidation()) {
				submitForm();
			}
				else {
				Toast.makeText(this, "Form contains error", Toast.LENGTH_LONG)
						.show();
				}
			break;
			case R.id.btnBackToHomeFromEdit:
				// Goes back to MainActivity with a left/right slide animation. This activity is
				// not finished, so it stays on the back stack.
				Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
				startActivity(mainIntent);
				overridePendingTransition( R.anim.left, R.anim.right );
				break;
			}
	}
	
	
	private void submitForm() {
		// parseInt relies on checkValidation having already accepted both fields. A non-numeric
		// year or month here would throw NumberFormatException.
		Integer validYear = Integer.parseInt(editUserYear.getText().toString());
		Integer validMonth = Integer.parseInt(editUserMonth.getText().toString());

		Log.d("Birth validation", validYear+", "+validMonth);
		
		// The checks are nested, so only the first failing rule produces a toast. For example,
		// year 1900 gives "Invalid year !" even if the month is also wrong. The year must be 1901
		// to 2014, and the month 1 to 12.
		if ((validYear > 1900) && (validYear < 2015)) {//Validate year
			if((validMonth > 0) && (validMonth <= 12)) {//Validate month
				if((newGender != null) && (newGender > 0)) {//Validate gender selection
					if((newLevel != null) && (newLevel > 0)) {//Validate level selection
						// Reached only when gender and level are both non-zero positions. This is
						// the only path that starts the network check and, through it, the server
						// update.
						NetAsync();
						
						Log.d("Submit Form", "Spinner passed");
						}
					else {
						Toast.makeText(getApplicationContext(),
								"Must select an activities level ! ",
								Toast.LENGTH_LONG).show();
						}
					}
				else {
					Toast.makeText(getApplicationContext(),
							"Must select your gender ! ",
							Toast.LENGTH_LONG).show();
					}
				}
			else {
				Toast.makeText(getApplicationContext(),
						"Invalid month ! ",
						Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"Invalid year ! ",
						Toast.LENGTH_LONG).show();
				}
		
		// Logged on every path, so the final spinner codes appear in the log whether or not the
		// form was sent.
		Log.d("Spinners", newGender+", "+newLevel);
	}

	private boolean checkValidation() {
		// ret is cleared instead of returning early, so every validator runs on every submit even
		// after one has failed.
		boolean ret = true;
		if (!Validation.hasText(editUserFirstName))
			ret = false;
		
		if (!Validation.hasText(editUserInitials))
			ret = false;
		
		if (!Validation.isYearNumber(editUserYear, true))
			ret = false;	
		
		if (!Validation.isMonthNumber(editUserMonth, true))
			ret = false;
		
		if (!Validation.hasText(editUserName))
			ret = false;
		
		if (!Validation.hasText(editUserSport))
			ret = false;
		
		if (!Validation.hasText(editUserWeekly))
			ret = false;
		
		if (!Validation.hasText(editUserHours))
			ret = false;
		
		if (!Validation.isEmailAddress(editUserEmail, true))
			ret = false;
		
		return ret;
		}
	
	public void onItemSelected(AdapterView<?> parent,
			View view, int position, long id) {
		
		// Comparing against findViewById is a reference check, which matches because the listener
		// was registered on those exact spinner instances. Selecting position 2 on the level
		// spinner sets newLevel to 2, and position 0 resets it to 0.
		if (parent == findViewById(R.id.spinnerUserGender)) {
			if (position != 0) {
				newGender = position;
			} else {
				newGender = 0;
			}
		}
		if (parent == findViewById(R.id.spinnerUserLevel)) {
			if (position != 0) {
				newLevel = position;
			} else {
				newLevel = 0;
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	/**
	 * Entry point for the two-stage submission: NetCheck runs first and starts ProcessEdit only
	 * when connectivity is confirmed.
	 */
	public void NetAsync() {
		new NetCheck().execute();
	}
	// Класс Async задачи для проверки соединения
	private class NetCheck extends AsyncTask<String, String, Boolean> {
		/**
		 * Created in onPreExecute and dismissed in onPostExecute on both outcomes, so it never
		 * outlives the check.
		 */
		private ProgressDialog nDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			nDialog = new ProgressDialog(EditUserActivity.this);
			nDialog.setMessage("Loading..");
			nDialog.setTitle("Checking Network");
			nDialog.setIndeterminate(false);
			nDialog.setCancelable(true);
			nDialog.show();
		}
		// Проверка соединения, пингуем интернет
		@Override
		protected Boolean doInBackground(String... args) {
			// The check fails fast when there is no active network. Otherwise it requires an
			// actual HTTP 200, so a network without internet access or a redirect response both
			// count as failures.
			ConnectivityManager cm = (ConnectivityManager) EditUserActivity.this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null) {
				if (info.isConnected()) {
					try {
						URL url = new URL("http://www.google.com");
						HttpURLConnection urlc = (HttpURLConnection) url
								.openConnection();
						// This bounds only the connect phase to 3000 ms. getResponseCode still
						// waits on the server's reply.
						urlc.setConnectTimeout(3000);
						urlc.connect();
						if (urlc.getResponseCode() == 200) {
							urlc.disconnect();
							return true;
						}
						urlc.disconnect();
					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Every failure path ends here, including caught exceptions, so onPostExecute receives
			// only true or false.
			return false;

		}
		// При наличии соединения запускаем ProcessEdit, иначе выводим ошибку
		@Override
		protected void onPostExecute(Boolean th) {
			// The dialog is dismissed on both branches. On failure, the message goes to the inline
			// error text view instead of a toast.
			if (th == true) {
				nDialog.dismiss();
				new ProcessEdit().execute();
			} else {
				nDialog.dismiss();
				textEditUserError.setText("Error in Network Connection");
			}
		}
	}
	
	// Класс Async для формы edit_user, при клике на btnUserEdit запустится
	private class ProcessEdit extends AsyncTask<String, String, JSONObject> {
		// Создаем диалог загрузки ...
		private ProgressDialog pDialog;
		/**
		 * These fields shadow the activity's month. doInBackground sends the month text captured
		 * here, not the value read from the database.
		 */
		String fname, initials, gender, year, month, email, uname, sport, level, weekly, hours;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// All view reads happen here on the UI thread, because doInBackground runs on a worker
			// thread and must not touch the EditTexts. newGender and newLevel are non-null here
			// because submitForm checked them before this task was started.
			fname = editUserFirstName.getText().toString();
			initials = editUserInitials.getText().toString();
			gender = newGender.toString();
			year = editUserYear.getText().toString();
			month = editUserMonth.getText().toString();
			email = editUserEmail.getText().toString();
			uname = editUserName.getText().toString();
			sport = editUserSport.getText().toString();
			level = newLevel.toString();
			weekly = editUserWeekly.getText().toString();
			hours = editUserHours.getText().toString();
			
			pDialog = new ProgressDialog(EditUserActivity.this);
			pDialog.setTitle("Contacting Servers");
			pDialog.setMessage("Registering ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		protected JSONObject doInBackground(String... args) {

			UserFunctions userFunction = new UserFunctions();
			
			// The request goes out with the uid loaded in onCreate, which links the edited data to
			// the existing server record.
			JSONObject json = userFunction.editUser(uid, fname,
					initials, gender, year, month, email, uname, 
					sport, level, weekly, hours);
			
			return json;
		}

		//Этот метод выводит сообщение или записывает данные в базу
		//и открывает страницу в зависимости от валидности данных.
		@Override
		protected void onPostExecute(JSONObject json) {
			try {
				if (json != null && json.getString(KEY_SUCCESS) != null) {
					textEditUserError.setText("");
					
					String res = json.getString(KEY_SUCCESS);
					String red = json.getString(KEY_ERROR);

					// A success code of 1 takes priority. Only when it is not 1 is the error code
					// checked, with 2 meaning a duplicate email and 3 an invalid tag.
					if (Integer.parseInt(res) == 1) {
						pDialog.setTitle("Getting Data");
						pDialog.setMessage("Loading Info");
						textEditUserError.setText("Successfully RegisteredActivity");
						
						// Сохраняем ответ сервера в SQLite
						MySQLiteHelper db = new MySQLiteHelper(getApplicationContext());
						// The "user" object is read before the local data is wiped. If it is
						// missing, the catch block runs and the old local record stays in place.
						JSONObject json_user = json.getJSONObject("user");

						// Стираем текущую базу
						UserFunctions logout = new UserFunctions();
						// The wipe has to come before addUser, because running it afterwards would
						// delete the record that was just inserted.
						logout.logoutUser(getApplicationContext());
						
						// Вставляем пользователя в базу
						db.addUser(json_user.getString(KEY_FIRSTNAME),
								json_user.getString(KEY_INITIALS),
								json_user.getString(KEY_EMAIL),
								json_user.getString(KEY_USERNAME),
								json_user.getString(KEY_UID),
								Integer.parseInt(json_user.getString(KEY_GENDER)),
								Integer.parseInt(json_user.getString(KEY_YEAR)),
								Integer.parseInt(json_user.getString(KEY_MONTH)),
								Integer.parseInt(json_user.getString(KEY_WEEKLY)),
								Integer.parseInt(json_user.getString(KEY_HOURS)),
								json_user.getString(KEY_SPORT),
								Integer.parseInt(json_user.getString(KEY_LEVEL)),
								json_user.getString(KEY_CREATED_AT));
						
						// The helper is closed before navigation, so the database is not left open
						// after finish() removes this screen.
						db.close();
						
						// Диалог загрузки ...
						pDialog.dismiss();
						
						// Открываем домашнюю страницу
						Intent registered = new Intent(getApplicationContext(), MainActivity.class);
						// The edit screen is finished after MainActivity starts, so pressing back
						// there does not return to the edit screen.
						startActivity(registered);
						overridePendingTransition( R.anim.left, R.anim.right );
						// Закрываем текущий экран
						finish();
					} else if (Integer.parseInt(red) == 2) {
						pDialog.dismiss();
						textEditUserError.setText("Email already exists");
					} else if (Integer.parseInt(red) == 3) {
						pDialog.dismiss();
						textEditUserError.setText("Invalid Tag");
					} else {
						pDialog.dismiss();
						textEditUserError.setText("Error occurred in registration");
					}
				} else {
					// A null reply means editUser returned nothing usable. It gets the same
					// message as a parse failure.
					pDialog.dismiss();
					textEditUserError.setText("Error occurred in registration");
				}
			} catch (JSONException e) {
				// The dialog is dismissed here too, so a malformed reply never leaves the progress
				// dialog on screen.
				e.printStackTrace();
				pDialog.dismiss();
				textEditUserError.setText("Error occurred in registration");
			}
		}
	}
	
	/**
	 * Collects the same form values as ProcessEdit and sends them through the same editUser call.
	 * It differs in how the reply is stored and in how MainActivity is opened.
	 */
	private class ProcessRegister extends AsyncTask<String, String, JSONObject> {
		private ProgressDialog pDialog;
		String fname, initials, gender, year, month, email, uname, sport, level, weekly, hours;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			fname = editUserFirstName.getText().toString();
			initials = editUserInitials.getText().toString();
			gender = newGender.toString();
			year = editUserYear.getText().toString();
			month = editUserMonth.getText().toString();
			email = editUserEmail.getText().toString();
			uname = editUserName.getText().toString();
			sport = editUserSport.getText().toString();
			level = newLevel.toString();
			weekly = editUserWeekly.getText().toString();
			hours = editUserHours.getText().toString();
			
			pDialog = new ProgressDialog(EditUserActivity.this);
			pDialog.setTitle("Contacting Servers");
			pDialog.setMessage("Registering ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... args) {

			UserFunctions userFunction = new UserFunctions();
			
			JSONObject json = userFunction.editUser(uid, fname,
					initials, gender, year, month, email, uname, 
					sport, level, weekly, hours);
			
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			try {
				if (json != null && json.getString(KEY_SUCCESS) != null) {
					textEditUserError.setText("");
					
					String res = json.getString(KEY_SUCCESS);
					String red = json.getString(KEY_SUCCESS);

					if (Integer.parseInt(res) == 1) {
						pDialog.setTitle("Getting Data");
						pDialog.setMessage("Loading Info");
						textEditUserError.setText("Successfully RegisteredActivity");
						
						MySQLiteHelper db = new MySQLiteHelper(getApplicationContext());
						JSONObject json_user = json.getJSONObject("user");

						UserFunctions logout = new UserFunctions();
						logout.logoutUser(getApplicationContext());
						
						db.addUser(json_user.getString(KEY_ERROR),
								json_user.getString(KEY_FIRSTNAME),
								json_user.getString(KEY_INITIALS),
								json_user.getString(KEY_EMAIL),
								json_user.getString(KEY_USERNAME),
								Integer.parseInt(json_user.getString(KEY_UID)),
								Integer.parseInt(json_user.getString(KEY_GENDER)),
								Integer.parseInt(json_user.getString(KEY_YEAR)),
								Integer.parseInt(json_user.getString(KEY_MONTH)),
								Integer.parseInt(json_user.getString(KEY_WEEKLY)),
								json_user.getString(KEY_HOURS),
								Integer.parseInt(json_user.getString(KEY_SPORT)),
								json_user.getString(KEY_LEVEL));
						
						db.close();
						
						Intent registered = new Intent(getApplicationContext(), MainActivity.class);
						// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
						// MainActivity instance instead of stacking a new one on top.
						registered.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// The dialog is dismissed before the new activity starts, so it is not
						// attached to a window that is about to finish.
						pDialog.dismiss();
						startActivity(registered);
						overridePendingTransition( R.anim.left, R.anim.right );
						finish();
					} else if (Integer.parseInt(red) == 2) {
						pDialog.dismiss();
						textEditUserError.setText("Email already exists");
					} else if (Integer.parseInt(red) == 3) {
						pDialog.dismiss();
						textEditUserError.setText("Invalid Tag");
					} else {
						pDialog.dismiss();
						textEditUserError.setText("Error occured in registration");
					}
				} else {
					pDialog.dismiss();
					textEditUserError.setText("Error occured in registration");
				}
			} catch (JSONException e) {
				// As in ProcessEdit, any JSON parsing failure dismisses the dialog and shows the
				// generic message inline.
				e.printStackTrace();
				pDialog.dismiss();
				textEditUserError.setText("Error occured in registration");
			}
		}
	}
	

}
