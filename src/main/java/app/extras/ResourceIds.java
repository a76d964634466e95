package app.extras;

public abstract class ResourceIds {

    // Android resource id
    public static int resId = 2131362477;


}
