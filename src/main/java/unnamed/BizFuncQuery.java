package unnamed;

public class BizFuncQuery { //SKEL
}
