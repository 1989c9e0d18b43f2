package unnamed;

/** Common base of the money-transfer reply models. */
public class BaseModel {
}
