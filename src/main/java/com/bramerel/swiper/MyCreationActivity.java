package com.bramerel.swiper;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Grid of the panels that ResultActivity saved, in name order.
 */
public class MyCreationActivity extends AppCompatActivity {
    /**
     * Height of a grid cell, read by GridImageAdapter: one cell's width, so cells are square.
     */
    public static int imageHeight;

    private static final int COLUMNS = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);

        GridView gv_myCreation = findViewById(R.id.gv_myCreation);
        ArrayList<String> stringArrayList = new ArrayList<>();
        File[] files = ResultActivity.getCreationsDir(this).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                stringArrayList.add(Uri.fromFile(file).toString());
            }
        }
        gv_myCreation.setNumColumns(COLUMNS);
        imageHeight = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        gv_myCreation.setAdapter(new GridImageAdapter(this, stringArrayList));
    }
}
