package unnamed;

/**
 * Base of BoundedValue; none of its members is used, so it holds none.
 */
public class Range
{
}
