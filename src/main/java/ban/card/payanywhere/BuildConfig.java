package ban.card.payanywhere;

import com.jalrorex.domain.common.ServerTypes;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ban.card.payanywhere";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "standardCarddesk";
  public static final int VERSION_CODE = 74156;
  public static final String VERSION_NAME = "7.4.1 [Chamaeleon - 14805]";
  public static final String BRAND = "CardDesk";
  public static final String BUILD_NUMBER = "14805";
  public static final ServerTypes DEFAULT_SERVER = ServerTypes.PROD;
  public static final String REPORT_TIME = "03:00:00";
  public static final boolean debugActivityStack = false;
  public static final String FLAVOR_brand = "standard";
  public static final String FLAVOR_nab = "carddesk";
}
