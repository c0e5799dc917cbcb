/*
 * Drives three host-side scenarios in one Robolectric test and prints what each component hands
 * back. The first is the HTML editor and back modules loaded into an EntranceActivity, the second
 * is the WeChat entry activity receiving an auth response, and the third is the card check, form
 * and prime request. run calls engine, weChat and payment in that order, and each builds and reads
 * its own objects. engine stops the backend from EditorBackendStandIn before it returns, while the
 * gateway from GatewayStandIn stays running. There are no assertions; the printed lines are the
 * result, and the Editors.ScriptLog shadow is installed for the whole run.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.EditText;

import com.example.backmodule.BackApp;
import com.obbelix.editor.APIhtmlEditorSdk;
import com.obbelix.editor.Editors;
import com.obbelix.editor.R;
import com.obbelix.editor.ui.RichEditorActivity;
import com.synotia.wt.wxapi.WXEntryActivity;
import com.synotia.wt.wxapi.WXEntryActivityTest;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import stubs.EditorBackendStandIn;
import stubs.GatewayStandIn;
import tech.velreto.tpdirect.api.TPDCard;
import tech.velreto.tpdirect.api.TPDCardValidationResult;
import tech.velreto.tpdirect.api.TPDForm;
import tech.velreto.tpdirect.api.TPDFormTest;
import tech.velreto.tpdirect.api.TPDServerType;
import tech.velreto.tpdirect.api.TPDSetup;
import testing.Idle;

/**
 * The start: plays the hosts' part (the hybrid-app engine, the WeChat app, an app that calls the
 * payment SDK) against the stand-ins, and prints what comes back.
 * Run: mvn -B -q test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Editors.ScriptLog.class)
public class Example {

    @Test
    public void run() throws Exception {
        engine();
        weChat();
        payment();
    }

    private void engine() throws Exception {
        // Started before the editor is opened so the post made on submit reaches it, and stopped
        // only after that post has been read back.
        EditorBackendStandIn backend = EditorBackendStandIn.start();
        EntranceActivity host = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        // Both modules are loaded from the same host, so any activity they start is recorded on
        // the host's shadow and read from there below.
        APIhtmlEditorSdk editorModule = host.loadModule(APIhtmlEditorSdk.class);
        BackApp backModule = host.loadModule(BackApp.class);

        // Collects every JSON object the module passes to the script callback; it stays empty
        // until the editor's result is handed back to the host.
        List<JSONObject> answers = new ArrayList<>();
        editorModule.jsmethod_startHtmlEditorSdk(new UZModuleContext(
                new JSONObject().put("token", "demo-token").put("circle_id", "42"), answers::add));
        // The module opens the editor for a result; this reads that request, whose intent is used
        // both to build the editor and to deliver its result.
        ShadowActivity.IntentForResult opened = shadowOf(host).getNextStartedActivityForResult();
        System.out.println("[engine] editor opened: " + opened.intent.getComponent().getShortClassName()
                + " token=" + opened.intent.getStringExtra("token") + " circle_id=" + opened.intent.getStringExtra("circle_id"));

        // Built from the same intent, so the editor receives the token and circle_id extras the
        // module put on it.
        RichEditorActivity editor = Robolectric.buildActivity(RichEditorActivity.class, opened.intent).setup().get();
        ((EditText) editor.findViewById(R.id.et_title)).setText("Hello");
        Editors.type(Editors.ready(editor), "<b>First post</b>");
        // The click on fb is what leads to the backend post read below; waiting for isFinishing
        // keeps posts.get(0) from running before the post exists.
        editor.findViewById(R.id.fb).performClick();
        Idle.until(editor::isFinishing);
        System.out.println("[engine] backend got the post: " + backend.posts.get(0));
        // Robolectric does not pass results between separately built activities, so the editor's
        // result code and intent are handed to the host here; only after this does answers get
        // filled.
        shadowOf(host).receiveResult(opened.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        System.out.println("[engine] script callback: " + answers);
        backend.stop();

        // Registers a package named com.android.vending with the shadow package manager so the
        // back module finds it installed; the intent read below is what the module started for it.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(host.getPackageManager()).installPackage(store);
        backModule.jsmethod_back(new UZModuleContext(
                new JSONObject().put("package", "com.android.vending").put("myPackage", "com.synotia.wt"), null));
        // getNextStartedActivity gives null when nothing was started, so this scenario depends on
        // jsmethod_back having started an activity.
        Intent market = shadowOf(host).getNextStartedActivity();
        System.out.println("[engine] back started: " + market.getAction() + " " + market.getDataString() + " in " + market.getPackage());
    }

    private void weChat() throws Exception {
        // errCode 0 with a code forms the auth response; toBundle writes it into the extras that
        // fromWeChat wraps into the launching intent.
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = 0;
        auth.code = "demo-auth-code";
        Bundle payload = new Bundle();
        auth.toBundle(payload);
        Robolectric.buildActivity(WXEntryActivity.class, WXEntryActivityTest.fromWeChat(payload)).setup();
        // The activity reports the response by broadcast; the last one sent is taken because
        // earlier steps of the run may have broadcast too.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent broadcast = sent.get(sent.size() - 1);
        // A printed -1 means the extra was absent, since getIntExtra returns the given default
        // then.
        System.out.println("[wechat] broadcast " + broadcast.getAction() + " errCode=" + broadcast.getIntExtra("errCode", -1)
                + " type=" + broadcast.getIntExtra("type", -1) + " code=" + broadcast.getStringExtra("code"));
    }

    private void payment() throws Exception {
        // Started before the SDK is set up, so requests made during the steps below can appear in
        // gateway.received.
        GatewayStandIn gateway = GatewayStandIn.start();
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        // Initialises the SDK with app id 10001, the app key and the Sandbox server; the card
        // calls below come after it.
        TPDSetup.initInstance(app, 10001, "demo-app-key", TPDServerType.Sandbox);
        // Checks number, month, year and CCV without any form, and each validity flag of the
        // result is printed.
        TPDCardValidationResult check = TPDCard.validate(new StringBuffer("4242424242424242"), new StringBuffer("01"),
                new StringBuffer("30"), new StringBuffer("123"));
        System.out.println("[payment] validate: type=" + check.getCardType() + " number=" + check.isCardNumberValid()
                + " expiry=" + check.isExpiryDateValid() + " ccv=" + check.isCCVValid());

        // The form is made the content view so typing and findViewById reach its fields.
        TPDForm form = new TPDForm(app);
        app.setContentView(form);
        // TPDFormTest.type fills one field by id; all four are filled before the prime request
        // reads the form.
        TPDFormTest.type(form, tech.velreto.tpdirect.R.id.tpdCardEditText1, "4242424242424242");
        TPDFormTest.type(form, tech.velreto.tpdirect.R.id.tpdMonthEditText, "01");
        TPDFormTest.type(form, tech.velreto.tpdirect.R.id.tpdYearEditText, "30");
        TPDFormTest.type(form, tech.velreto.tpdirect.R.id.tpdCCVEditText, "123");
        System.out.println("[payment] form shows: " + ((EditText) form.findViewById(tech.velreto.tpdirect.R.id.tpdCardEditText1)).getText());

        List<String> callback = new ArrayList<>();
        // Each callback adds one line to callback, and whichever arrives first is the one printed.
        TPDCard.setup(form)
                .onSuccessCallback((prime, info, identifier) -> callback.add("success prime=" + prime))
                .onFailureCallback((status, msg) -> callback.add("failure status=" + status + " msg=" + msg))
                .getPrime();
        // Waits for both a callback line and a gateway report containing the card\/prime text, so
        // the printout sees the callback and the request behind it together.
        Idle.until(() -> !callback.isEmpty() && gateway.received.stream().anyMatch(r -> r.contains("card\\/prime")));
        System.out.println("[payment] getPrime callback: " + callback.get(0));
        // Prints every report gateway.received holds at this point.
        for (String report : gateway.received) {
            System.out.println("[payment] gateway stand-in got: " + report);
        }
    }
}
