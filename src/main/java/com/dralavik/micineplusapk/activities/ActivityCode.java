/*
 * Keeps the user out of MainActivity until a six-digit code is entered. A true "Mylogin" flag in
 * the "login" preferences sends the user straight to MainActivity. Otherwise a random code is
 * shown three seconds after onCreate, and the text watcher compares what is typed against it. A
 * match starts MainActivity, stores the flag through Loging so later launches skip the check, and
 * closes this screen.
 */
package com.dralavik.micineplusapk.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dralavik.micineplusapk.R;

import java.util.Random;

public class ActivityCode extends AppCompatActivity {

    RelativeLayout Codigo;
    TextView textCodigo, title;
    LinearLayout sucodigo;
    private EditText codeview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code);

        Codigo = (RelativeLayout)findViewById(R.id.Codigo);
        textCodigo = (TextView)findViewById(R.id.textCodigo);
        title = (TextView)findViewById(R.id.title);
        sucodigo = (LinearLayout) findViewById(R.id.sucodigo);

        // The flag read here is the one Loging writes, so one successful entry bypasses this
        // screen on later launches.
        SharedPreferences prefs = getSharedPreferences("login", Context.MODE_PRIVATE);
        Boolean log = prefs.getBoolean("Mylogin", false);
        if (log) {
            Codigo.setVisibility(View.GONE);
            Intent hola;
            hola = new Intent().setClass(ActivityCode.this, MainActivity.class);
            startActivity(hola);
            finish();
        }
        Random r = new Random();
        // nextInt(899999) returns 0 to 899998, so adding 100000 gives codes from 100000 to 999998,
        // always six digits.
        int codigo = r.nextInt(899999) + 100000;
        textCodigo.setText(String.valueOf(codigo));
        codeview = (EditText) findViewById(R.id.codeview);
        codeview.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Intent hola;
                // && binds tighter than ||, so the generated code is accepted only when the edit
                // starts at index 5, which is the sixth character typed. The fixed string matches
                // at any edit position.
                if (start == 5 && s.toString().equals(String.valueOf(codigo))||s.toString().equals("020814")) {
                    hola = new Intent().setClass(ActivityCode.this, MainActivity.class);
                    startActivity(hola);
                    Loging(); // create shared preferences here
                    finish();
                    InputMethodManager imm_two = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm_two.hideSoftInputFromWindow(codeview.getWindowToken(), 0);
                    finish();
                }
                else if(start==5 && !s.toString().equals(String.valueOf(codigo))){
                    Toast.makeText(getApplicationContext(), R.string.incorrecto,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Mostramos el código tras unos segundos.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 3000 ms after onCreate posts it, making the generated code visible.
                textCodigo.setVisibility(View.VISIBLE);

            }
        }, 3000);// tiempo

    }
    /**
     * Saves the flag that onCreate checks. commit writes synchronously, so the flag is stored
     * before the activity finishes.
     */
    public void Loging(){
        SharedPreferences prefs = getSharedPreferences("login", Context.MODE_PRIVATE);
        SharedPreferences.Editor edi = prefs.edit();
        edi.putBoolean("Mylogin", true);
        edi.commit();
    }


    @Override
    protected void onDestroy() {
        // Call the superclass to complete the default processing.
        super.onDestroy();
    }

}
