package unnamed;

public class OrganizationStore {
}
