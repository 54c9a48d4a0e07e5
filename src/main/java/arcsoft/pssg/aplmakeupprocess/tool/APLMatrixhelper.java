/*
 * Dense double-matrix helpers used by the least-squares fits: LU-based inversion, multiplication
 * and transposition.
 */
package arcsoft.pssg.aplmakeupprocess.tool;

public class APLMatrixhelper {
    /**
     * Inverts a square matrix with a Doolittle LU split and no pivoting: A = LU with unit-diagonal
     * L, then A⁻¹ = U⁻¹L⁻¹. A zero pivot divides by zero and gives infinite or NaN entries. For
     * example, [[4,3],[6,3]] gives L[1][0]=1.5 and U=[[4,3],[0,-1.5]], and the result is
     * [[-0.5,0.5],[1,-2/3]].
     */
    public static double[][] getInverseMartrix( double[][] A)
    {
        int NSize = A.length;
        double [][] L  =new double[NSize][NSize];
        double [][] U  =new double[NSize][NSize];
        double [][] L_N  =new double[NSize][NSize];
        double [][] U_N  =new double[NSize][NSize];
        double [][] IBackNy  = new double[NSize][NSize];
        for (int n=0;n<NSize;n++)
        {
            for(int m=0;m<NSize;m++) {
                L[n][m] = 0.0;
                U[n][m] = 0.0;

                L_N[n][m] = 0.0;
                U_N[n][m] = 0.0;

                IBackNy[n][m]=0.0;
            }
        }

        for (int n=0;n<NSize;n++)
        {
            L[n][n]=1.0;
        }

        // Each pass fills row row_index of U and then column row_index of L. Both use only rows
        // and columns finished in earlier passes.
        for(int row_index=0;row_index<NSize;row_index++)
        {
            for(int col_index=row_index;col_index<NSize;col_index++)
            {
                double temp=0.0;
                for(int singleindex=0;singleindex<row_index;singleindex++) {
                    temp += L[row_index][singleindex] * U[singleindex][col_index];
                }
                U[row_index][col_index] = A[row_index][col_index]-temp;
            }
            for(int row_index_2=row_index+1;row_index_2<NSize;row_index_2++) {

                double temp_2=0.0;
                for(int singleindex=0;singleindex<row_index;singleindex++) {
                    temp_2 += L[row_index_2][singleindex] * U[singleindex][row_index];
                }
                L[row_index_2][row_index]=(A[row_index_2][row_index]-temp_2)/U[row_index][row_index];
            }
        }

        for (int n=0;n<NSize;n++) {
            L_N[n][n] = 1.0;
        }

        // Inverts the unit lower-triangular L row by row. The diagonal stays 1, and each entry
        // below it is minus the sum over earlier columns, so zero entries above the diagonal add
        // nothing.
        for(int m_index=1;m_index<NSize;m_index++)
        {
            for (int n_index=0;n_index<m_index;n_index++)
            {
                double tempValue = 0.0;

                for(int singleindex=0;singleindex<m_index;singleindex++) {
                    tempValue += L[m_index][singleindex] * L_N[singleindex][n_index];
                }
                L_N[m_index][n_index]=-tempValue;
            }
        }

        // The diagonal of U⁻¹ is the reciprocal of U's diagonal; a zero there becomes an infinity.
        for (int singleIndex=0;singleIndex<NSize;singleIndex++) {
            U_N[singleIndex][singleIndex]= 1/U[singleIndex][singleIndex];
        }

        // Fills each column of U⁻¹ upward from the diagonal, since every entry needs the entries
        // below it in the same column.
        for(int m_index=1;m_index<NSize;m_index++)
        {
            for (int n_index=m_index-1;n_index>=0;n_index--)
            {

                double tempValue = 0.0;
                for(int singleindex=n_index+1;singleindex<=m_index;singleindex++)
                {
                    tempValue+=U[n_index][singleindex]*U_N[singleindex][m_index];
                }
                U_N[n_index][m_index]=-tempValue/U[n_index][n_index];
            }
        }

        // Multiplies U⁻¹ by L⁻¹, summing into IBackNy, which starts at zero.
        for(int n_index=0;n_index<NSize;n_index++)
        {
            for (int m_index=0;m_index<NSize;m_index++)
            {
                for(int singleIndex=0;singleIndex<NSize;singleIndex++)
                {
                    IBackNy[n_index][m_index] += U_N[n_index][singleIndex]*L_N[singleIndex][m_index];
                }

            }
        }

        return IBackNy;
    };
    /**
     * The passed sizes are only checked for agreement; a mismatch or a nonpositive size returns A
     * itself. The product loops use the arrays' real lengths, with B transposed so that each inner
     * sum walks along rows.
     */
    public static double [][] matrixMultiply(double[][] A, int rowA, int colA, double[][] B, int rowB, int colB ) {
        double [][] deal_Get=A;
        int rowA_row = rowA;
        int rowA_col = colA;
        int colB_row = rowB;
        int colB_col= colB ;
        if(rowA_col<1||rowA_row<1
                ||colB_row<1||colB_col<1
                ||rowA_col!=colB_row)
        {
            return deal_Get;
        }

        int lengthA_row = A.length;
        int lengthA_col = A[0].length;
        double[][] rotated =  matrixTranspostion(B);

        int rotated_Row = rotated.length;
        double [][] result = new double[lengthA_row][rotated_Row];
        for (int row_index=0;row_index<lengthA_row;row_index++) {
            for (int col_index = 0; col_index < rotated_Row; col_index++) {
                double value = 0.0;
                for (int sigle_index = 0; sigle_index < lengthA_col; sigle_index++) {

                    value = value + A[row_index][sigle_index] * rotated[col_index][sigle_index];
                }
                result[row_index][col_index] = value;
            }
        }
        deal_Get = result;
        return deal_Get;
    }
    /**
     * Returns a new deal_Row by deal_Col array. A must have at least one row, because A[0] sets
     * the column count.
     */
    public static double[][] matrixTranspostion(double[][] A)
    {
        double[][] result;
        int deal_Row = A[0].length;
        int deal_Col = A.length;
        result = new double[deal_Row][deal_Col];
        for (int row_index=0;row_index<A.length;row_index++){
            for(int col_index=0;col_index<A[0].length;col_index++) {
                result[col_index][row_index] = A[row_index][col_index];
            }
        }
        return result;
    }
}
