package app.ocr.task;

import android.content.Intent;

import d.b.a.d_2.a_4;
import d.b.a.d_2.b_2;

public final class StatusParser {

    /**
     * The class holds no fields, so one shared instance serves every caller.
     */
    public static final StatusParser instance = new StatusParser();

    public final b_2 parse(Intent data) {

        b_2 ava = a_4.b(data);
        return ava;

    }


}
