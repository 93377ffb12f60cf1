/*
 * Abstract BaseEntity subtype that declares no members of its own.
 */
package unnamed;

public abstract class SimpleBaseEntity extends BaseEntity {
}
