/*
 * Shows a live-quiz question in a dialog whose WebView page is rebuilt as one HTML string from
 * static state: questionData, questionIndex and responseData. updateQuizData must run first to set
 * that state and quizId; initActionCable then subscribes to the quiz's server channel, where each
 * pushed questions list replaces questionData and reloads the page, and a complete message
 * dismisses the fragment held in quiz. The page calls back through QuizWebviewInterface to move
 * between questions, record the chosen option and verify it. Verifying posts the answer to the
 * server and, on success, appends it to responseData. The state is static, so it is shared by
 * every instance.
 */
package com.brarefen.zoom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.UiThreadUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hosopy.actioncable.ActionCable;
import com.hosopy.actioncable.ActionCableException;
import com.hosopy.actioncable.Channel;
import com.hosopy.actioncable.Consumer;
import com.hosopy.actioncable.Subscription;
import com.brarefen.ErrorManagement.ErrorHandler;
import com.brarefen.MainApplication;
import com.brarefen.helper.Api;
import com.brarefen.jnanadhara.R;
import com.brarefen.liveQuiz.QuizActivity;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dialog size and dismissal depend on throughZoomSdk: a 85% by 70% window that only closes itself,
 * or a full-screen dialog that also finishes its activity.
 */
public class QuizFragment extends DialogFragment {
    /**
     * Each question object is read for id, answer, is_locked, question_text, option_1 to option_4,
     * image_option_1 to image_option_4 and supporting_picture, the last five holding a url.
     */
    public static JSONArray questionData;
    /**
     * Verified answers as objects with id, response and result (1 correct, 0 wrong); onVerify
     * appends and getResponseData looks them up by question id.
     */
    private static JSONArray responseData;
    /**
     * Zero-based index of the shown question; its range is kept only by the page hiding PREV at
     * index 0 and NEXT at the last index.
     */
    public static int questionIndex;
    /**
     * 1-based option number last sent by the page, matching the option_1 to option_4 element ids;
     * -1 until the user picks one.
     */
    private int selectedOption = -1;
    /**
     * Must refer to the showing fragment before a complete message arrives, since the channel
     * handler calls dismiss on it.
     */
    public static QuizFragment quiz;
    /**
     * Chooses the dialog size in onResume, and whether onDismiss and channel updates act on the
     * hosting activity.
     */
    public static boolean throughZoomSdk;
    /**
     * -1 means no quiz is loaded, and initActionCable then does nothing.
     */
    public static int quizId = -1;
    /**
     * Receives a JSON body with question_id, selected_option and quiz_id.
     */
    private String QUIZ_VERIFY_URL = "/live_quiz/answer";

    /**
     * Static so the static reloadWebView can reach the page; set in onCreateView, so a reload
     * before that point has no WebView to load into.
     */
    private static WebView webView;
    private static View quizFragmentView;

    /**
     * Registered on the page as "Android"; its methods are called from the WebView's own
     * background thread, which is why view work is posted to the UI thread.
     */
    public class QuizWebviewInterface {
        @JavascriptInterface
        public void prevButtonPressed() {
            goToPrevQuestion();
        }

        @JavascriptInterface
        public void nextButtonPressed() {
            goToNextQuestion();
        }

        /**
         * Also called when an option is deselected, with that same option number, so the value is
         * not reset to -1.
         */
        @JavascriptInterface
        public void updateSelectedOption(final int option){
            selectedOption = option;
        }

        /**
         * Returns to the page whether it may mark the option; false leaves the selection
         * unverified.
         */
        @JavascriptInterface
        public boolean onVerify(){
            try {
                final int questionId = questionData.getJSONObject(questionIndex).getInt("id");
                // answer is the 1-based correct option, so with answer 3 and selectedOption 3 the
                // response is stored with result 1.
                boolean isCorrect = questionData.getJSONObject(questionIndex).getInt("answer") == selectedOption;
                final JSONObject questionResponseData = new JSONObject();

                questionResponseData.put("question_id", questionId);
                questionResponseData.put("selected_option", selectedOption);
                questionResponseData.put("quiz_id", quizId);

                // The post runs off the bridge thread, and get() waits for it, so the page
                // receives a synchronous boolean.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                boolean isResponsePosted = executor.submit(new Callable<Integer>() {
                    @Override
                    public Integer call() {
                        try {
                            // Maps the post's boolean to 1 or 0 so the callable has a value to
                            // return.
                            return Api.postNetworkRequest(QUIZ_VERIFY_URL, questionResponseData.toString(), null) ? 1 : 0;
                        } catch (Exception e) {
                            ErrorHandler.logError(e.getMessage());
                        }

                        // Reached only after a caught exception, which counts as a failed post.
                        return 0;
                    }
                }).get() == 1;
                // Runs after get() has returned, when the single task is already finished.
                executor.shutdown();

                // responseData grows only after the server accepted the answer.
                if (!isResponsePosted) {
                    return false;
                }

                JSONObject questionResponse = new JSONObject();

                questionResponse.put("id", questionId);
                questionResponse.put("response", selectedOption);
                questionResponse.put("result", isCorrect? 1 : 0);

                // Storing the answer lets getResponseData re-highlight this question when the page
                // is later rebuilt.
                responseData.put(questionResponse);
            } catch (Exception e) {
                ErrorHandler.logError(e.getMessage());
            }

            // Also reached after a caught JSON exception, so the page then marks the option as
            // verified.
            return true;
        }

        /**
         * Called on page load; returns the stored response for the current question as JSON, or
         * "{}" if none.
         */
        @JavascriptInterface
        public String getResponseData() {
            try {
                // Linear scan that returns the first entry whose id matches the current question's
                // id.
                for (int i = 0; i < responseData.length(); i++) {
                    JSONObject item = responseData.getJSONObject(i);
                    if (item.getInt("id") == questionData.getJSONObject(questionIndex).getInt("id")) {
                        return item.toString();
                    }
                }
            } catch (Exception e) {
                ErrorHandler.logError(e.getMessage());
            }

            // The page reads an empty object as response undefined and skips highlighting.
            return new JSONObject().toString();
        }

        @JavascriptInterface
        public void closeFragment(){
            // Dismissing the dialog runs onDismiss, which outside Zoom also finishes the activity.
            getDialog().dismiss();
        }

        @JavascriptInterface
        public void showQuestionLockedToast() {
            // Toast needs a thread with a looper, so it is shown from the UI thread rather than
            // the bridge thread.
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Context appContext = MainApplication.getAppContext();
                    Toast toast = Toast.makeText(appContext, "Your teacher has locked this question.", Toast.LENGTH_SHORT);
                    toast.show();
                }
            });
        }
    }

    /**
     * Loads a new quiz from JavaScript; call it before initActionCable and before the fragment
     * builds its view, since both read this state.
     */
    public static void updateQuizData(ReadableArray qData, ReadableArray rData, int qid) {
        try {
            // Each array's text is parsed as JSON; if the second parse fails, questionData is
            // already replaced while responseData and quizId keep their old values.
            questionData = new JSONArray(qData.toString());
            responseData = new JSONArray(rData.toString());
            quizId = qid;
        } catch (Exception e){
            ErrorHandler.logError(e.getMessage());
        }
    }

    /**
     * Replaces the questions pushed by the server; questionIndex is left unchanged.
     */
    public static void updateQuestionData(JSONArray qData) {
        questionData = qData;

        // Before onCreateView has run there is no page to reload; the new data is rendered when
        // the view is created.
        if (quizFragmentView != null) {
            QuizFragment.reloadWebView();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Outside Zoom the dialog fills its own activity, so that activity is finished with it.
        if (throughZoomSdk == false) {
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * commitAllowingStateLoss lets the dialog be added after the activity has saved its state,
     * where a normal commit would throw.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this,  tag);
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException exception) {
            // An IllegalStateException from another cause is reported and the dialog is not shown.
            ErrorHandler.sendError(exception);
        }
    }

    /**
     * Opens a websocket to the ws_url resource and subscribes to question updates for quizId; each
     * call creates a new consumer.
     */
    public static void initActionCable() {
        if (quizId != -1) {
            try {
                URI uri = new URI(MainApplication.getAppContext().getResources().getString(R.string.ws_url));
                Consumer.Options options = new Consumer.Options();

                Map<String, String> headers = new HashMap<>();
                // The Origin header is set to the base_url resource.
                headers.put("Origin", MainApplication.getAppContext().getResources().getString(R.string.base_url));

                options.headers = headers;
                Consumer consumer = ActionCable.createConsumer(uri, options);
                Channel channel = new Channel("LiveQuizQuestionUpdateChannel");
                // quiz_id tells the server which quiz's updates to stream.
                channel.addParam("quiz_id", quizId);

                consumer.getSubscriptions().create(channel).onConnected(new Subscription.ConnectedCallback() {
                    @Override
                    public void call() {
                        ErrorHandler.logInfo("Action Cable: Connected successfully to server");
                    }
                }).onRejected(new Subscription.RejectedCallback() {
                    @Override
                    public void call() {
                        ErrorHandler.logError("Action Cable request for quiz rejected by Server");
                    }
                }).onReceived(new Subscription.ReceivedCallback() {
                    @Override
                    public void call(final JsonElement data) {
                        try {
                            // A message that is not a JSON object throws here and is logged by the
                            // outer catch.
                            final JsonObject receivedData = data.getAsJsonObject();

                            // Dismissing the dialog and reloading the WebView touch views, so both
                            // run on the UI thread.
                            UiThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Only the presence of the "complete" key is checked, not its
                                    // value.
                                    if (receivedData.has("complete")) {
                                        Context context = MainApplication.getAppContext();
                                        final String quizCompleteText = "Quiz Completed.";
                                        int duration;

                                        if (throughZoomSdk == true) {
                                            duration = Toast.LENGTH_SHORT;
                                        } else {
                                            duration = Toast.LENGTH_SHORT;
                                        }

                                        Toast toast = Toast.makeText(context, quizCompleteText, duration);

                                        toast.show();

                                        quiz.dismiss();
                                    } else {
                                        try {
                                            // Converts the Gson array to org.json through its
                                            // text, the form the rendering code reads.
                                            JSONArray questionDataArray = new JSONArray(receivedData.getAsJsonArray("questions").toString());

                                            QuizFragment.updateQuestionData(questionDataArray);

                                            // Outside Zoom the activity is asked to show the quiz
                                            // fragment on each update as well as reloading it.
                                            if (throughZoomSdk == false) {
                                                QuizActivity.showQuizFragment();
                                            }
                                        } catch (Exception e) {
                                            ErrorHandler.logError(e.getMessage());
                                        }
                                    }
                                }
                            });
                        } catch (Exception e) {
                            ErrorHandler.logError(e.getMessage());
                        }
                    }
                }).onFailed(new Subscription.FailedCallback() {
                    @Override
                    public void call(ActionCableException e) {
                        ErrorHandler.logError(e.getMessage());
                    }
                });

                // The subscription and its callbacks are registered before connect opens the
                // socket.
                consumer.connect();
            } catch (Exception e) {
                ErrorHandler.logError(e.getMessage());
            }
        }
    }

    /**
     * WebView methods must run on the UI thread, so the reload is posted there; it redraws the
     * whole page from the current static state.
     */
    public static void reloadWebView() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An option selected but not verified is lost on reload; verified answers return
                // through getResponseData on load.
                webView.loadDataWithBaseURL("file:///android_asset", renderView(), "text/html", "utf-8", "");
            }
        });
    }

    /**
     * No bounds check here; reaching index -1 makes rendering fail and the page load empty.
     */
    public void goToPrevQuestion(){
        questionIndex -= 1;

        QuizFragment.reloadWebView();
    }

    /**
     * Past the last index, rendering throws in the same way and renderView yields an empty page.
     */
    public void goToNextQuestion(){
        questionIndex += 1;

        QuizFragment.reloadWebView();
    }

    /**
     * The current question's answer and is_locked values are written into the script when the page
     * is built, so the page must be rebuilt for each question; a question missing either field
     * throws.
     */
    static String getWebViewScript() throws Exception {
        // MathJax reads $...$ as inline math. The load handler highlights a stored response;
        // onOptionPress ignores taps after verification or on locked questions and toggles between
        // the navigation and verify buttons; onVerify recolours options only when Android.onVerify
        // returns true.
        return "<script src='file:///android_asset/MathJax/MathJax.js?config=TeX-MML-AM_CHTML'></script>" +
                "<script type='text/x-mathjax-config'>" +
                "   MathJax.Ajax.config.path['mhchem'] = 'file:///android_asset/MathJax-mhchem-master';" +
                "   MathJax.Hub.Config({" +
                "       TeX: {" +
                "           extensions: ['[mhchem]/mhchem.js']," +
                "       }" +
                "   });" +
                "   MathJax.Hub.Config({" +
                "       tex2jax: {" +
                "           inlineMath: [ ['$','$'] ]," +
                "           jax: ['input/TeX', 'output/SVG']," +
                "           processEscapes: true," +
                "           showMathMenu: false," +
                "       }," +
                "       messageStyle: 'none'," +
                "       SVG: {" +
                "           preferredFont: 'STIX'," +
                "           matchFontHeight: true," +
                "           scale: 90," +
                "           width: 'container'," +
                "           linebreaks: { automatic: true }," +
                "           showMathMenu: false," +
                "       }," +
                "       CommonHTML: { linebreaks: {automatic: true}, showMathMenu: false, scale: 85 }," +
                "   });" +
                "</script>" +
                "<script type='text/javascript'>" +
                "   window.addEventListener('load', function() {" +
                "       var data = Android.getResponseData();" +
                "       var responseData = JSON.parse(data);" +
                "       if (responseData.response == undefined) {" +
                "           return;" +
                "       }" +
                "       var answer = document.getElementById('option_" + questionData.getJSONObject(questionIndex).getInt("answer") + "');" +
                "       var response = document.getElementById(`option_${responseData.response}`);" +
                "       if (responseData.result == 1) {" +
                "           answer.classList.add('correct');" +
                "       } else {" +
                "           answer.classList.add('correct');" +
                "           response.classList.add('incorrect');" +
                "       }" +
                "   });" +
                "   function onPressPrevButton() {" +
                "       Android.prevButtonPressed();" +
                "   }" +
                "   function onPressNextButton() {" +
                "       Android.nextButtonPressed();" +
                "   }" +
                "   function onOptionPress(option) {" +
                "       var isVerified = document.getElementsByClassName('correct').length > 0;" +
                "       if (isVerified) {" +
                "           return;" +
                "       }" +
                "       var isLocked = " + questionData.getJSONObject(questionIndex).getBoolean("is_locked") + ";" +
                "       if  (isLocked) {" +
                "           Android.showQuestionLockedToast();" +
                "           return;" +
                "       }" +
                "       var isAlreadySelected = document.getElementById(`option_${option}`).classList.contains('selected');" +
                "       var selected = document.getElementsByClassName('selected');" +
                "       if (selected.length > 0 && isAlreadySelected) {" +
                "           document.getElementById(`option_${option}`).classList.remove('selected');" +
                "           document.getElementById('navigationButtons').style.display = 'flex';" +
                "           document.getElementById('verifyButton').style.display = 'none';" +
                "           Android.updateSelectedOption(option);" +
                "           return;" +
                "       } else if (selected.length > 0) {" +
                "           selected[0].classList.remove('selected');" +
                "       }" +
                "       document.getElementById('navigationButtons').style.display = 'none';" +
                "       document.getElementById(`option_${option}`).classList.add('selected');" +
                "       document.getElementById('verifyButton').style.display = 'flex';" +
                "       Android.updateSelectedOption(option);" +
                "   }" +
                "   function onVerify() {" +
                "       var answer = document.getElementById('option_" + questionData.getJSONObject(questionIndex).getInt("answer") + "');" +
                "       var selected = document.getElementsByClassName('selected')[0];" +
                "       var success = Android.onVerify();" +
                "       if (success) {" +
                "           selected.classList.remove('selected');" +
                "           if (selected === answer) {" +
                "               answer.classList.add('correct');" +
                "           } else {" +
                "               selected.classList.add('incorrect');" +
                "               answer.classList.add('correct');" +
                "           }" +
                "           document.getElementById('verifyButton').style.display = 'none';" +
                "           document.getElementById('navigationButtons').style.display = 'flex';" +
                "       }" +
                "   }" +
                "   function closeFragment() {" +
                "       Android.closeFragment();" +
                "   }" +
                "</script>";
    }

    /**
     * PREV is hidden at index 0 and NEXT at the last index: with five questions, index 4 hides
     * NEXT.
     */
    static String renderStyles() {
        return "<style>" +
                "   .header {" +
                "       display: flex;" +
                "       padding: 15px;" +
                "       justify-content: space-between;" +
                "       width: 93%;" +
                "       position: fixed;" +
                "       overflow: hidden;" +
                "       background: #ffffff;" +
                "       user-select: none;" +
                "       z-index: 1;" +
                "   }" +
                "   #questionNumber {" +
                "       font-size: 20px;" +
                "       font-weight: bold;" +
                "       color: #5f2e75;" +
                "   }" +
                "   body {" +
                "       margin: 0px !important;" +
                "       padding: 0px !important;" +
                "       background: #ebf0f8;" +
                "   }" +
                "   .body {" +
                "       padding: 15px;" +
                "       padding-top: 60px;" +
                "       padding-bottom: 60px;" +
                "       user-select: none;" +
                "   }" +
                "   .questionText {" +
                "       font-size: 17px;" +
                "       padding-top: 5px;" +
                "       padding-bottom: 5px;" +
                "   }" +
                "   .option {" +
                "       border-radius: 4px;" +
                "       background: #ffffff;" +
                "       margin-top: 10px;" +
                "       margin-bottom: 10px;" +
                "       padding: 15px;" +
                "   }" +
                "   #navigationButtons {" +
                "       display: flex;" +
                "   }" +
                "   #prevBtn {" +
                "       color: #5f2e75;" +
                "       font-size: 15px;" +
                "       font-weight: 500;" +
                "       padding: 15px;" +
                "       margin-right: auto !important;" + (QuizFragment.questionIndex == 0 ? "display: none;" : "") +
                "   }" +
                "   #nextBtn {" +
                "       color: #5f2e75;" +
                "       font-size: 15px;" +
                "       font-weight: 500;" +
                "       padding: 15px;" +
                "       margin-left: auto !important;" + (QuizFragment.questionIndex == QuizFragment.questionData.length() - 1 ? "display: none;" : "") +
                "   }" +
                "   .footer {" +
                "       background-color: #ffffff !important;" +
                "       align-items: center;" +
                "       position: fixed;" +
                "       bottom: 0;" +
                "       width: 100%;" +
                "       overflow: hidden;" +
                "       user-select: none;" +
                "   }" +
                "   .selected {" +
                "       border: 1px solid #5f2e75;" +
                "   }" +
                "   .correct {" +
                "       border: 1px solid #00951c;" +
                "       background-color: #f2fbf5 !important;" +
                "   }" +
                "   .incorrect {" +
                "       border: 1px solid #e42202;" +
                "       background-color: #FFDEE3 !important;" +
                "   }" +
                "   #verifyButton {" +
                "       padding: 15px;" +
                "       background-color: #5f2e75 !important;" +
                "       display: none;" +
                "   }" +
                "   #verify {" +
                "       margin: auto;" +
                "       color: #ffffff;" +
                "       font-size: 15px;" +
                "       font-weight: 500;" +
                "   }" +
                "   #closeIcon {" +
                "       height: 20px;" +
                "   }" +
                "</style>";
    }

    /**
     * Shows the question number counting from one, so index 0 reads "Q1"; the close icon calls
     * closeFragment on the page.
     */
    static String renderHeader() throws Exception {
        return "<div class='header'>" +
               "   <div id='questionNumber' >" +
               "       Q" + (QuizFragment.questionIndex + 1) +
               "   </div>" +
               "   <div id='closeButton' onclick=closeFragment() >" +
               "       <img src='file:///android_asset/images/close.png' id='closeIcon' />" +
               "   </div>" +
               "</div>";
    }

    static String renderQuestion() throws Exception {
        // org.json getString returns the text "null" when the url is a JSON null.
        String questionPicUrl = QuizFragment.questionData.getJSONObject(QuizFragment.questionIndex).getJSONObject("supporting_picture").getString("url");

        String supportPicture = "";

        if (questionPicUrl != "null") {
            supportPicture = "<div><img style='padding: 10px; max-height: 90px; max-width: 200px;' src='" + questionPicUrl + "' /></div>";
        }

        // question_text is inserted as raw HTML, so markup and $...$ math in it render as such.
        return "<div class='questionText'>" +
                QuizFragment.questionData.getJSONObject(QuizFragment.questionIndex).getString("question_text") +
                supportPicture +
               "</div>";
    }

    /**
     * Always builds exactly four options, with ids option_1 to option_4 that match the 1-based
     * answer values used by the scripts.
     */
    static String renderOptions() throws Exception {
        String option = "";

        for (int i = 0; i < 4; i++) {
            String optionUrl = QuizFragment.questionData.getJSONObject(QuizFragment.questionIndex).getJSONObject("image_option_" + (i + 1)).getString("url");

            // Each option is read from option_1 to option_4, so loop index i = 0 reads option_1.
            String optionCard = QuizFragment.questionData.getJSONObject(QuizFragment.questionIndex).getString("option_" + (i + 1));
            // an option image replaces the option text
            if (optionUrl!="null") {
                optionCard = "<img style='max-height: 80px; max-width: 200px;' src='" + optionUrl + "' />";
            }
            // Tapping calls the page's onOptionPress with the same 1-based number as the element
            // id.
            option += "<div class='option' id='option_" + (i + 1) + "' onclick=onOptionPress(" + (i + 1) + ") >" +
                      optionCard +
                     "</div>";
        }

        return option;
    }

    static String renderBody() throws Exception {
        return "<div class='body' onload='onWebViewLoad()' >" + renderQuestion() + renderOptions() + "</div>";
    }

    /**
     * Order matters: the script and styles come before the markup they act on, and the footer
     * last.
     */
    static String renderView() {
        try {
            return getWebViewScript() + renderStyles() + renderHeader() + renderBody() + renderFooter();
        }
        catch (Exception exception) {
            ErrorHandler.logError(exception.getMessage());
        }
        // Any exception while rendering gives an empty page rather than a crash.
        return "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored statically so updateQuestionData can tell whether a page exists to reload.
        quizFragmentView = inflater.inflate(R.layout.quiz_layout, container, false);
        // Removes the dialog's title bar and the background below makes it transparent, so the
        // page's own background shows.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        webView = quizFragmentView.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        // The interface is registered before the first load so the page's load handler can already
        // call Android.getResponseData.
        webView.addJavascriptInterface(new QuizWebviewInterface(), "Android");
        webView.loadDataWithBaseURL("file:///android_asset", renderView(), "text/html", "utf-8", "");
        return quizFragmentView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        // The title feature is requested on the new dialog before any content is set on it.
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return d;
    }

    @Override
    public void onResume(){
        super.onResume();

        // The dialog is sized from the display's pixel size each time the fragment resumes.
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        if (throughZoomSdk == true) {
            // In Zoom the dialog takes 85% of the width and 70% of the height: a 1080 x 2340
            // display gives 918 x 1638 pixels.
            getDialog().getWindow().setLayout((int)Math.floor(width * 0.85), (int)Math.floor(height * 0.70));
        } else {
            // Outside Zoom the dialog fills the screen.
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * The verify button starts hidden by the styles and is shown only while an option is selected.
     */
    static String renderFooter() {
        return "<div class='footer'>" +
               "   <div id='navigationButtons' >" +
               "       <div id='prevBtn' onclick=onPressPrevButton() >" +
               "           < PREV" +
               "       </div>" +
               "       <div id='nextBtn' onclick=onPressNextButton() >" +
               "           NEXT >" +
               "       </div>" +
               "   </div>" +
               "   <div id='verifyButton' onclick=onVerify() >" +
               "       <div id='verify' >" +
               "           VERIFY" +
               "       </div>" +
               "   </div>" +
               "</div>";
    }
}
