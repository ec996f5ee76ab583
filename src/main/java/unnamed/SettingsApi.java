package unnamed;

public class SettingsApi {
}
