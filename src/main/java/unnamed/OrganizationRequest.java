package unnamed;

public class OrganizationRequest {
}
