package unnamed;

/** The contact flags that RequestDialogHelper.updateWithFlag sends, the two that updateCustFlags sends one by one. */
public class ContactFilter {
    public String mailFlag = "";
    public String pcRingingFlag = "";
}
