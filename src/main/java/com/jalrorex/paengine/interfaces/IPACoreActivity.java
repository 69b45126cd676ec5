/*
 * Extends the core UI activity contract with starting a tutorial from TutorialData.
 */
package com.jalrorex.paengine.interfaces;

import com.jalrorex.interfaces.IUICoreActivity;
import com.jalrorex.tutorial.TutorialData;

public interface IPACoreActivity extends IUICoreActivity {

    void startTutorialActivity(TutorialData tutorialData);
}
