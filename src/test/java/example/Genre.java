/*
 * Book genres, written as attribute text by constant name.
 */
package example;

public enum Genre {
	NOVEL, ESSAY, POETRY
}
