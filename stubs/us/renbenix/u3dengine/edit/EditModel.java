// Stand-in for the maker's engine bridge enum us.renbenix.u3dengine.edit.EditModel (edit component modes).
package us.renbenix.u3dengine.edit;

public enum EditModel {
    Normal
}
