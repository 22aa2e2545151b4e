/*
 * Holds a nullable age together with a fulfilled flag; both are set once in a constructor and only
 * read afterwards.
 */
package at.iaik.commons.xmlschema.saml;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class AgeOverData {

  private Integer age;

  private boolean fulfilled;

  public AgeOverData(final Integer age, final boolean fulfilled) {
    this.age = age;
    this.fulfilled = fulfilled;
  }

  /**
   * Leaves the age null, which toString then prints as "n/a".
   */
  public AgeOverData(final boolean fulfilled) {
    this(null, fulfilled);
  }

  public Integer getAge() {
    return age;
  }

  public boolean isFulfilled() {
    return fulfilled;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    return new ToStringBuilder(this).append("age", (age != null ? age : "n/a")).append("fulfilled", fulfilled)
        .toString();
  }

}
