/*
 * Node parameter type that carries no data and declares no members.
 */
package app.transform

import com.jalsario.melrivan.node.Node

class EmptyTransformModel: Node.Model.NodeParam {

}
