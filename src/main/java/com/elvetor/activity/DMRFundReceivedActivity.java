package com.elvetor.activity;

import unnamed.BaseActivity;

/** A screen the services grid opens; its content is not part of this program. */
public class DMRFundReceivedActivity extends BaseActivity {
}
