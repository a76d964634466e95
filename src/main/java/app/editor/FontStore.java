/*
 * Loads a fixed catalogue of typefaces from the app's asset folder into per-script lists, each
 * paired with a list of display names. It also wraps one private SharedPreferences file with typed
 * read and write helpers, and provides a toast helper and a runtime-permission request flow. A
 * single instance is created lazily by getInstance. Its constructor does all the font loading up
 * front, so the first call pays the full cost and every later call gets the same lists. Reads fall
 * back to fixed defaults (0, false, "no value" or "0") when a key is absent, and every write
 * commits at once through one shared editor. A permission request stores a callback, and the
 * result handler for request code 123 later calls it with a grant or a denial.
 */
package app.editor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends AppCompatActivity, but the only constructor is private, so outside code obtains the
 * object through getInstance; the Activity base supplies the onRequestPermissionsResult override
 * at the end of the class.
 */
public class FontStore extends AppCompatActivity {
    /**
     * The context passed to the first getInstance call; it is used for assets, preferences, the
     * progress dialog, permission checks and toasts.
     */
    Context context;
    /**
     * Holds the single instance once getInstance has built it; it stays null until the first call.
     */
    private static FontStore instance;
    /**
     * Backing store for every get, put and hasKey helper below; it is opened once in the
     * constructor and reused.
     */
    SharedPreferences prefs;
    /**
     * One editor shared by every write helper; each of them commits straight after its put, so no
     * change waits for a later call.
     */
    SharedPreferences.Editor editor;
    ProgressDialog progressDialog;
    /**
     * Raw untyped list, so callers receive plain Objects and must cast them, as with every font
     * and name list here.
     */
    final List languageNames;
    public Uri uri;
    /**
     * Holds Typeface objects; index i matches entry i of hindiNames, and the two lists are filled
     * in the same order.
     */
    public final List hindiFonts;
    final List hindiNames;
    /**
     * Typeface list matched by index with russianNames.
     */
    public final List russianFonts;
    final List russianNames;
    /**
     * Typeface list matched by index with arabicNames.
     */
    public final List arabicFonts;
    final List arabicNames;
    /**
     * Typeface list matched by index with urduNames.
     */
    public final List urduFonts;
    final List urduNames;
    /**
     * Typeface list matched by index with handwritingNames.
     */
    public final List handwritingFonts;
    final List handwritingNames;
    /**
     * Combined typeface list returned by getAllFonts; allNames holds the labels built for it.
     */
    public final List allFonts;
    final List allNames;

    /**
     * Builds every list eagerly on the calling thread, so the first getInstance call blocks until
     * all the typefaces are read. Typeface.createFromAsset throws when a named asset cannot be
     * found. One wrong path therefore makes construction, and with it getInstance, fail.
     */
    private FontStore(Context context) {
        this.context = context;
        // Opens the private preferences file named "store"; every helper reads and writes this
        // same file.
        prefs = context.getSharedPreferences("store", Context.MODE_PRIVATE);
        // Created once and reused, so the put helpers never need to call edit() again.
        editor = prefs.edit();
        progressDialog = new ProgressDialog(context);

        // Six entries: index 0 is the combined list, and indices 1 to 5 are single languages. A
        // selection index over this list runs from 0 to 5.
        languageNames = new ArrayList();

        languageNames.add("All fonts");

        languageNames.add("English");
        languageNames.add("Hindi हिन्दी");
        languageNames.add("Russian / Kazakh");

        languageNames.add("Arabic عربي");
        languageNames.add("Urdu");

        hindiFonts = new ArrayList();
        // The local t is reused for every load. Each createFromAsset call builds a new Typeface
        // from a path under the assets folder, and the path must match the asset file name
        // exactly, extension included.
        Typeface t = Typeface.createFromAsset(context.getAssets(), "font/hindi.ttf");
        hindiFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/hindiTwo.ttf");
        hindiFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/hindiThree.ttf");
        hindiFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/hindiFour.ttf");
        hindiFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/hindiFive.ttf");
        hindiFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/hindiSix.ttf");
        hindiFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/hindiSeven.ttf");
        hindiFonts.add(t);

        // Seven labels for the seven Hindi typefaces above; adding a font means adding its label
        // at the same position.
        hindiNames = new ArrayList();
        hindiNames.add("हिन्दी 1");
        hindiNames.add("हिन्दी 2");
        hindiNames.add("हिन्दी 3");
        hindiNames.add("हिन्दी 4");
        hindiNames.add("हिन्दी 5");
        hindiNames.add("हिन्दी 6");
        hindiNames.add("हिन्दी 7");

        // Two typefaces, matched by position with the two names in russianNames.
        russianFonts = new ArrayList();
        t = Typeface.createFromAsset(context.getAssets(), "font/Pangolin-Regular.ttf");
        russianFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/Caveat-VariableFont_wght.ttf");
        russianFonts.add(t);

        // Two labels, one for each Russian/Kazakh typeface in the same order.
        russianNames = new ArrayList();
        russianNames.add("Russian/Kazakh handwriting  1");
        russianNames.add("Russian/Kazakh handwriting  2");

        // Forty-one typefaces. The paths mix .ttf and .otf files, and each string is looked up
        // literally, so renaming an asset means changing the matching path here.
        arabicFonts = new ArrayList();
        t = Typeface.createFromAsset(context.getAssets(), "font/arebicone.ttf");
        arabicFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/arebictwo.ttf");
        arabicFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/arebicthree.otf");
        arabicFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/arebicfour.ttf");
        arabicFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/arebicfive.ttf");
        arabicFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/arebicsix.ttf");
        arabicFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/arebicseven.ttf");
        arabicFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/arebiceight.ttf");
        arabicFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/arebicnine.ttf");
        arabicFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/arebicten.ttf");
        arabicFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/arebiceleven.ttf");
        arabicFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/arebictwelve.ttf");
        arabicFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/arebicthirteen.ttf");
        arabicFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/arabicfourteen.ttf");
        arabicFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/arabicfifteen.otf");
        arabicFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/arabicsixteen.otf");
        arabicFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/arabicseventeen.ttf");
        arabicFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/arabiceighteen.ttf");
        arabicFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/arabicnineteen.ttf");
        arabicFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/arabictwenty.ttf");
        arabicFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/arabictwentyone.ttf");
        arabicFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/arabictwentytwo.ttf");
        arabicFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/arabictwentythree.ttf");
        arabicFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/arabictwentyfour.ttf");
        arabicFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/arabictwentyfive.ttf");
        arabicFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/arabictwentysix.ttf");
        arabicFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/arabictwentyseven.ttf");
        arabicFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/arabictwentyeight.ttf");
        arabicFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/arabictwentynine.ttf");
        arabicFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/arabicthirty.ttf");
        arabicFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/arabicthirtyone.ttf");
        arabicFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/arabicthirtytwo.ttf");
        arabicFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/arabicthirtythree.ttf");
        arabicFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/arabicthirtyfour.ttf");
        arabicFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/arabicthirtyfive.ttf");
        arabicFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/arabicthirtysix.ttf");
        arabicFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/arabicthirtyseven.ttf");
        arabicFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/arabicthirtyeight.ttf");
        arabicFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/arabicthirtynine.ttf");
        arabicFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/arabicforty.ttf");
        arabicFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/arabicfortyone.ttf");
        arabicFonts.add(t);

        // Forty-one labels whose leading number is the font's position plus one. For example,
        // index 5 holds the label starting with 6, which names the typeface loaded from
        // arebicsix.ttf.
        arabicNames = new ArrayList();
        arabicNames.add("1 خط عربي");
        arabicNames.add("2 خط عربي");
        arabicNames.add("3 خط عربي");
        arabicNames.add("4 خط عربي");
        arabicNames.add("5 خط عربي");
        arabicNames.add("6 خط عربي⭐");
        arabicNames.add("7 خط عربي");
        arabicNames.add("8 خط عربي⭐");
        arabicNames.add("9 خط عربي");
        arabicNames.add("10 خط عربي ⭐");
        arabicNames.add("11 خط عربي");
        arabicNames.add("12 خط عربي ⭐");
        arabicNames.add("13 خط عربي⭐");
        arabicNames.add("14 خط عربي");
        arabicNames.add("15 خط عربي⭐");
        arabicNames.add("16 خط عربي");
        arabicNames.add("17 خط عربي⭐");
        arabicNames.add("18 خط عربي⭐");
        arabicNames.add("19 خط عربي");
        arabicNames.add("20 خط عربي");
        arabicNames.add("21 خط عربي⭐");
        arabicNames.add("22 خط عربي");
        arabicNames.add("23 خط عربي⭐");
        arabicNames.add("24 خط عربي");
        arabicNames.add("25 خط عربي⭐");
        arabicNames.add("26 خط عربي");
        arabicNames.add("27 خط عربي⭐");
        arabicNames.add("28 خط عربي");
        arabicNames.add("29 خط عربي");
        arabicNames.add("30 خط عربي⭐");
        arabicNames.add("31 خط عربي");
        arabicNames.add("32 خط عربي⭐");
        arabicNames.add("33 خط عربي⭐");
        arabicNames.add("34 خط عربي");
        arabicNames.add("35 خط عربي");
        arabicNames.add("36 خط عربي⭐");
        arabicNames.add("37 خط عربي");
        arabicNames.add("38 خط عربي⭐");
        arabicNames.add("39 خط عربي⭐");
        arabicNames.add("40 خط عربي");
        arabicNames.add("41 خط عربي⭐");

        // Ten typefaces, matched by position with urduNames.
        urduFonts = new ArrayList();
        t = Typeface.createFromAsset(context.getAssets(), "font/urdu_one.ttf");
        urduFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/urdu_two.ttf");
        urduFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/urdu_three.ttf");
        urduFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/urdu_four.ttf");
        urduFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/urdu_five.ttf");
        urduFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/urdu_six.ttf");
        urduFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/urdu_seven.otf");
        urduFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/urdu_eight.ttf");
        urduFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/urdu_nine.ttf");
        urduFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/urdu_ten.ttf");
        urduFonts.add(t);

        // All ten labels are the same text, so a list built from them shows identical labels and
        // only the index tells the entries apart.
        urduNames = new ArrayList();
        urduNames.add("Urdu اردو");
        urduNames.add("Urdu اردو");
        urduNames.add("Urdu اردو");
        urduNames.add("Urdu اردو");
        urduNames.add("Urdu اردو");
        urduNames.add("Urdu اردو");
        urduNames.add("Urdu اردو");
        urduNames.add("Urdu اردو");
        urduNames.add("Urdu اردو");
        urduNames.add("Urdu اردو");

        // Fifty-three typefaces. Some asset paths appear more than once, for example
        // DawningofaNewDay-Regular at positions 0, 4 and 9. Each occurrence is loaded again as its
        // own Typeface, so an entry is identified by its index and not by its file.
        handwritingFonts = new ArrayList();
        t = Typeface.createFromAsset(context.getAssets(), "font/DawningofaNewDay-Regular.ttf");
        handwritingFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/High Summit.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/Bambi Handwritten Font.otf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/Caveat-Regular.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/DawningofaNewDay-Regular.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/High Summit.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/myfriend.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/Saithik-Handwritten.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/mayqueen.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/DawningofaNewDay-Regular.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/evasdigiscript.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/farewell.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/southpaw.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/CHACROSS S.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peacynthia.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peaaubrey.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peakatiescarlett.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peadag.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peastitchasaurusrex.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peaaubrey.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/pearachelschickenscratch.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peacasey.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peajustgrammasfont.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peabheascript.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peamle.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/pealexvalentine.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peaterricherie.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peakadee.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peahannahchocolateswirls.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peaele.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/pearoniscript.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peachelseakscript.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peakawai.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peajoraanstad.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peanic.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/pealianscript.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peanicscript.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peajennyscript.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peajohannascript.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peaggs.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peagretchie.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peajeanniescript.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peajeanscript.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peamarcieskinnyscript.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peasteph.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peaxoxo.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peamemorable.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peabutton.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peamelodyshay.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peasnoflake.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/pearoxygirl.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peataryn.ttf");
        handwritingFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peamindy.ttf");
        handwritingFonts.add(t);

        // Fifty-three labels matched by index with handwritingFonts. For example, index 3, "⭐
        // handwriting  four", labels the typeface loaded from Caveat-Regular.ttf.
        handwritingNames = new ArrayList();
        handwritingNames.add("handwriting  one");
        handwritingNames.add("handwriting  two");
        handwritingNames.add("handwriting  three");
        handwritingNames.add("⭐ handwriting  four");
        handwritingNames.add("handwriting  five");
        handwritingNames.add("⭐ handwriting  six");
        handwritingNames.add("handwriting  seven");
        handwritingNames.add("handwriting  eight");
        handwritingNames.add("⭐ handwriting  nine");
        handwritingNames.add("handwriting  ten");
        handwritingNames.add("⭐ handwriting  eleven");
        handwritingNames.add("handwriting  twelve");
        handwritingNames.add("⭐ handwriting  thirteen");
        handwritingNames.add("handwriting  fourteen");
        handwritingNames.add("⭐ handwriting  fifteen");
        handwritingNames.add("handwriting  sixteen");
        handwritingNames.add("⭐ handwriting  seventeen");
        handwritingNames.add("⭐ handwriting  eighteen");
        handwritingNames.add("⭐ handwriting  nineteen");
        handwritingNames.add("handwriting  twenty");
        handwritingNames.add("handwriting  twenty-one ");
        handwritingNames.add("⭐ handwriting  twenty-two");
        handwritingNames.add("handwriting  twenty-three");
        handwritingNames.add("⭐ handwriting  twenty-four");
        handwritingNames.add("⭐ handwriting  twenty-five");
        handwritingNames.add("⭐ handwriting  twenty-six");
        handwritingNames.add("⭐ handwriting  twenty-seven");
        handwritingNames.add("⭐ handwriting  twenty-eight");
        handwritingNames.add("⭐ handwriting  twenty-nine");
        handwritingNames.add("⭐ handwriting  thirty");
        handwritingNames.add("⭐ handwriting  thirty-one");
        handwritingNames.add("⭐ handwriting  thirty-two");
        handwritingNames.add("⭐ handwriting  thirty-three");
        handwritingNames.add("⭐ handwriting  thirty-four");
        handwritingNames.add("⭐ handwriting  thirty-five");
        handwritingNames.add("⭐ handwriting  thirty-six");
        handwritingNames.add("⭐ handwriting  thirty-seven");
        handwritingNames.add("⭐ handwriting  thirty-eight");
        handwritingNames.add("⭐ handwriting  thirty-nine");
        handwritingNames.add("⭐ handwriting  forty");
        handwritingNames.add("⭐ handwriting  forty-one");
        handwritingNames.add("⭐ handwriting  forty-two");
        handwritingNames.add("⭐ handwriting  forty-three");
        handwritingNames.add("⭐ handwriting  forty-four");
        handwritingNames.add("⭐ handwriting  forty-five");
        handwritingNames.add("⭐ handwriting  forty-six");
        handwritingNames.add("⭐ handwriting  forty-seven");
        handwritingNames.add("⭐ handwriting  forty-eight");
        handwritingNames.add("⭐ handwriting  forty-nine");
        handwritingNames.add("⭐ handwriting  fifty");
        handwritingNames.add("⭐ handwriting  fifty-one");
        handwritingNames.add("⭐ handwriting  fifty-two");
        handwritingNames.add("⭐ handwriting  fifty-three");

        // Built by loading the assets again rather than by reusing the per-language Typeface
        // objects. Its order is: the two Russian/Kazakh fonts, two further fonts, all seven Hindi
        // fonts, the first five Arabic fonts, then the handwriting fonts from Bambi onward in
        // handwritingFonts order.
        allFonts = new ArrayList();
        t = Typeface.createFromAsset(context.getAssets(), "font/Pangolin-Regular.ttf");
        allFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/Caveat-VariableFont_wght.ttf");
        allFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/AnnieUseYourTelescope-Regular.ttf");
        allFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/HomemadeApple-Regular.ttf");
        allFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/hindi.ttf");
        allFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/hindiTwo.ttf");
        allFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/hindiThree.ttf");
        allFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/hindiFour.ttf");
        allFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/hindiFive.ttf");
        allFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/hindiSix.ttf");
        allFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/hindiSeven.ttf");
        allFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/arebicone.ttf");
        allFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/arebictwo.ttf");
        allFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/arebicthree.otf");
        allFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/arebicfour.ttf");
        allFonts.add(t);
        t = Typeface.createFromAsset(context.getAssets(), "font/arebicfive.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/Bambi Handwritten Font.otf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/Caveat-Regular.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/DawningofaNewDay-Regular.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/High Summit.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/myfriend.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/Saithik-Handwritten.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/mayqueen.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/DawningofaNewDay-Regular.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/evasdigiscript.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/farewell.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/southpaw.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/CHACROSS S.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peacynthia.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peaaubrey.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peakatiescarlett.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peadag.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peastitchasaurusrex.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peaaubrey.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/pearachelschickenscratch.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peacasey.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peajustgrammasfont.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peabheascript.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peamle.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/pealexvalentine.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peaterricherie.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peakadee.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peahannahchocolateswirls.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peaele.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/pearoniscript.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peachelseakscript.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peakawai.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peajoraanstad.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peanic.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/pealianscript.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peanicscript.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peajennyscript.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peajohannascript.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peaggs.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peagretchie.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peajeanniescript.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peajeanscript.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peamarcieskinnyscript.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peasteph.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peaxoxo.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peamemorable.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peabutton.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peamelodyshay.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peasnoflake.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/pearoxygirl.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peataryn.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peamindy.ttf");
        allFonts.add(t);

        t = Typeface.createFromAsset(context.getAssets(), "font/peamindy.ttf");
        allFonts.add(t);

        // Labels for the combined list, written out separately from the per-language name lists.
        // Changing a label in one of those lists does not change it here, and the reverse is also
        // true.
        allNames = new ArrayList();
        allNames.add("Russian/Kazakh handwriting  1");
        allNames.add("Russian/Kazakh handwriting  2");
        allNames.add("handwriting  one");
        allNames.add("handwriting  two");
        allNames.add("हिन्दी 1");
        allNames.add("हिन्दी 2");
        allNames.add("हिन्दी 3");
        allNames.add("हिन्दी 4");
        allNames.add("हिन्दी 5");
        allNames.add("हिन्दी 6");
        allNames.add("हिन्दी 7");
        allNames.add("1 عربي");
        allNames.add("2 عربي");
        allNames.add("3 عربي");
        allNames.add("4 عربي");
        allNames.add("5 عربي");
        allNames.add("handwriting  three");
        allNames.add("⭐ handwriting  four");
        allNames.add("handwriting  five");
        allNames.add("⭐ handwriting  six");
        allNames.add("handwriting  seven");
        allNames.add("handwriting  eight");
        allNames.add("⭐ handwriting  nine");
        allNames.add("handwriting  ten");
        allNames.add("⭐handwriting  eleven");
        allNames.add("handwriting  twelve");
        allNames.add("⭐handwriting  thirteen");
        allNames.add("handwriting  fourteen");
        allNames.add("⭐handwriting  fifteen");
        allNames.add("handwriting  sixteen");
        allNames.add("⭐handwriting  seventeen");
        allNames.add("⭐handwriting  eighteen");
        allNames.add("⭐handwriting  nineteen");
        allNames.add("handwriting  twenty");
        allNames.add("handwriting  twenty-one ");
        allNames.add("⭐ handwriting  twenty-two");
        allNames.add("⭐ handwriting  twenty-three");
        allNames.add("⭐ handwriting  twenty-four");
        allNames.add("⭐ handwriting  twenty-five");
        allNames.add("⭐ handwriting  twenty-six");
        allNames.add("⭐ handwriting  twenty-seven");
        allNames.add("⭐ handwriting  twenty-eight");
        allNames.add("⭐ handwriting  twenty-nine");
        allNames.add("⭐ handwriting  thirty");
        allNames.add("⭐ handwriting  thirty-one");
        allNames.add("⭐ handwriting  thirty-two");
        allNames.add("⭐ handwriting  thirty-three");
        allNames.add("⭐ handwriting  thirty-four");
        allNames.add("⭐ handwriting  thirty-five");
        allNames.add("⭐ handwriting  thirty-six");
        allNames.add("⭐ handwriting  thirty-seven");
        allNames.add("⭐ handwriting  thirty-eight");
        allNames.add("⭐ handwriting  thirty-nine");
        allNames.add("⭐ handwriting  forty");
        allNames.add("⭐ handwriting  forty-one");
        allNames.add("⭐ handwriting  forty-two");
        allNames.add("⭐ handwriting  forty-three");
        allNames.add("⭐ handwriting  forty-four");
        allNames.add("⭐ handwriting  forty-five");
        allNames.add("⭐ handwriting  forty-six");
        allNames.add("⭐ handwriting  forty-seven");
        allNames.add("⭐ handwriting  forty-eight");
        allNames.add("⭐ handwriting  forty-nine");
        allNames.add("⭐ handwriting  fifty");
        allNames.add("⭐ handwriting  fifty-one");
        allNames.add("⭐ handwriting  fifty-two");
        allNames.add("⭐ handwriting  fifty-three");

    }

    /**
     * The instance is created lazily on the first call. Later calls return that same object and
     * ignore their context argument, so the first caller's context serves all preference, asset,
     * toast and permission work from then on.
     */
    public static FontStore getInstance(Context context) {
        if (instance == null) {
            instance = new FontStore(context);
        }
        return instance;
    }

    public int getInt(String key) {
        // The default is 0, so a missing key and a stored 0 read the same; use hasKey to tell them
        // apart. SharedPreferences throws ClassCastException if the key holds a value of another
        // type.
        int i = prefs.getInt(key, 0);
        return i;
    }

    public String getString(String key) {
        // Returns the sentinel "no value" when the key is absent, the same as getStoredString. A
        // key stored with a non-string type makes getString throw ClassCastException.
        String i = prefs.getString(key, "no value");
        return i;
    }

    /** Check is user rated the app or not. */
    public boolean isRated() {
        // setRated stores the flag as the string "true" or "false" under "rateme".
        // Boolean.parseBoolean returns true only for "true", ignoring case, so any other text
        // reads as not rated, and so does a missing key. A boolean stored under "rateme" through
        // putBoolean would make getStoredString throw ClassCastException.
        if (hasKey("rateme")) {
            boolean rated = Boolean.parseBoolean(getStoredString("rateme"));
            return rated;
        } else return false;
    }

    public List getAllFonts() {
        // Returns the field itself, not a copy, so any change a caller makes to the list is seen
        // by everyone holding the instance.
        return allFonts;
    }

    public String getStringOrZero(String key) {
        // Returns the stored text when the key exists, otherwise the string "0". For example, an
        // absent "count" gives "0" and a stored "12" gives "12"; callers that need a number must
        // parse it themselves.
        if (hasKey(key)) {
            String i = getStoredString(key);
            return i;
        }
        return "0";
    }

    public boolean getBoolean(String key) {
        // Absent keys read as false; the value is stored by putBoolean or setFlag.
        boolean flag = prefs.getBoolean(key, false);
        return flag;
    }

    public boolean getFlag(String key) {
        // Performs exactly the same read as getBoolean, so either name works with values written
        // by putBoolean or setFlag.
        boolean flag = prefs.getBoolean(key, false);
        return flag;
    }

    public List getLanguageNames() {
        // Returns the live six-entry list, not a copy.
        return languageNames;
    }

    public String getStoredString(String key) {
        // Same lookup as getString, with the same "no value" default; putStoredString writes what
        // it reads.
        String i = prefs.getString(key, "no value");
        return i;
    }

    /**
     * Holds the most recent callback only. Each requestPermissions call replaces it, so only the
     * last requester is told the result.
     */
    PermissionCallback permissionCallback;

    /**
     * onDenied receives an Exception whose message is the fixed text "permission not granted".
     */
    public interface PermissionCallback {
        void onGranted();

        void onDenied(Exception reason);
    }

    /**
     * Stores the callback first, then checks each permission against the stored context. Returns
     * true when all of them are already granted, and also for an empty array; in that case no
     * prompt is shown and the callback is not called. Returns false after starting a system
     * request, and the outcome arrives later through onRequestPermissionsResult.
     */
    public boolean requestPermissions(String permissions[], Activity activity, PermissionCallback callback) {
        permissionCallback = callback;
        for (String permission : permissions)
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                // Requests the whole array, including permissions already granted, under request
                // code 123. The result handler below matches that code, so the two values must
                // stay equal.
                ActivityCompat.requestPermissions(activity, permissions, 123);
                // Stops at the first missing permission, so the remaining ones are not checked one
                // by one; the system request already covers them all.
                return false;
            }
        return true;
    }

    public boolean hasKey(String key) {
        // The only way to tell an absent key from one that holds a default-looking value such as
        // 0, false or "no value".
        return prefs.contains(key);
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value);
        // commit writes to disk synchronously and returns a success flag, which is discarded here,
        // so a failed write goes unreported.
        editor.commit();
    }

    public void putString(String key, String value) {
        // Written synchronously through the shared editor; read back by getString or
        // getStoredString.
        editor.putString(key, value);
        editor.commit();
    }

    public void setRated(boolean flag) {
        // Stores String.valueOf(flag), which is "true" or "false", in the form isRated parses.
        putStoredString("rateme", String.valueOf(flag));
    }

    public void putBoolean(String key, boolean value) {
        // Committed at once; read back by getBoolean or getFlag.
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void setFlag(String key, boolean value) {
        // Same write as putBoolean, under its own method name.
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void putStoredString(String key, String value) {
        // Counterpart of getStoredString. setRated stores the rating flag through this method as
        // text.
        editor.putString(key, value);
        editor.commit();
    }

    public void showToast(String toast) {
        // Uses the stored context. Toast.makeText needs a thread with a Looper, such as the main
        // thread.
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 123 is handled; any other code gets nothing beyond the superclass call.
        switch (requestCode) {
            case 123:
                // Decides from the first result entry only. An empty array, which the platform
                // passes when the request is interrupted, goes to the denied branch.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The null check covers a result that arrives when no callback has been
                    // stored.
                    if (permissionCallback != null) permissionCallback.onGranted();
                } else {
                    // Created only to carry its fixed message to the callback; it is passed to
                    // onDenied and never thrown.
                    final Exception reason = new Exception() {
                        @Override
                        public String getMessage() {
                            return "permission not granted";
                        }
                    };
                    if (permissionCallback != null) permissionCallback.onDenied(reason);
                    // Shown on every denial, whether or not a callback was registered.
                    showToast("please provide the required permission");

                }
        }
    }
}
