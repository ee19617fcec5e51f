package com.talrelix.moneyball.activity.my;

import com.talrelix.moneyball.activity.ContentActivity;

/**
 * The self-media application form, a web page that MyFragment opens with the same "url" and "title" extras
 * as ContentActivity.
 */
public class ApplyActivity extends ContentActivity {
}
